/*
 * Shows the forum's group list in a pull-to-refresh ListView, with a flipping ad-banner header
 * above the rows. onCreate must run after the constructor: it binds the activity, loads the flip
 * animations, registers message receivers, shows any groups ForumMgr already caches and asks
 * ForumMgr to refresh. Receivers and helper classes reach the private state through the static
 * access/get methods, and loadGroups or setGroups rebuild the shared items list behind the
 * adapter. Group thumbnails are loaded lazily for on-screen rows only, and each row's loadState
 * and loadTag record the load's progress. Banner images are tagged with their banner id, so clicks
 * and removals can find the matching AdBanner again.
 */
package com.dw.btime.forum.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.bravero.webser.advertisement.api.AdBanner;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.forum.api.ForumGroup;
import com.bravero.webser.forum.api.IForum;
import com.bravero.webser.forum.api.NewTopicRes;
import com.bravero.webser.forum.api.Topic;
import com.dw.btime.BaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.ForumMgr;
import com.dw.btime.engine.ImageLoader;
import com.dw.btime.forum.ForumAllGroupListActivity;
import com.dw.btime.forum.ForumGroupTopicListActivity;
import com.dw.btime.forum.ForumMainActivity;
import com.dw.btime.forum.ForumMainActivity.OnPageActivityResultListener;
import com.dw.btime.forum.ForumSearchListActivity;
import com.dw.btime.forum.ForumTopicDetailActivity;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.MD5Digest;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.Common;
import com.dw.btime.view.Common.Item;
import com.dw.btime.view.Common.OnAdBannerLoadListener;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.RefreshableView.RefreshListener;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ForumGroupBannerHandler;
import unnamed.GroupAddReceiver;
import unnamed.GroupDeleteReceiver;
import unnamed.ThumbLoadCallback;
import unnamed.ThumbSetRunnable;
import unnamed.GroupItemClickListener;
import unnamed.GroupItemLongClickListener;
import unnamed.BannerClickListener;
import unnamed.BannerRemoveClickListener;
import unnamed.GroupOptionsDialogListener;
import unnamed.GroupQuitDialogListener;
import unnamed.GroupGetReceiver;
import unnamed.GroupListGetReceiver;
import unnamed.ForumGroupListAdapter;
import unnamed.ForumGroupHeaderItem;

/**
 * Acts as its own listener for flipper animations, list scrolling, page activity results,
 * add-group clicks, banner image loads and pull-to-refresh.
 */
public class ForumGroupListView extends FrameLayout
        implements Animation.AnimationListener, OnScrollListener, ForumMainActivity.OnPageActivityResultListener,
        ForumGroupView.OnAddGroupClickListener, Common.OnAdBannerLoadListener,
        RefreshableView.RefreshListener {
    /**
     * Set only in onCreate; adapter creation, dialogs and intents all need it, so no data may be
     * loaded before onCreate.
     */
    private BaseActivity activity;
    private ViewFlipper bannerFlipper;
    private ImageView bannerRemoveButton;
    private View bannerHeader;
    private RefreshableView refreshView;
    private ListView listView;
    private View loadingView;
    /**
     * Last state passed to setViewState (0 idle, 1 full loading screen, 2 refreshing, 3 loading
     * more); onDoRefresh starts a refresh only when it is 0.
     */
    private int refreshState;
    private View emptyTipView;
    /**
     * Rows behind the adapter: type 2 rows are ForumGroupItem, type 0 is the shared footer, and
     * header rows come from loadGroups. It is null before the first load and after onDestroy.
     */
    private List<Common.Item> items;
    private Animation inAnimation, outAnimation;
    private Animation outReverseAnimation, inReverseAnimation;
    /**
     * A single footer instance, so setGroups can find the footer by type 0 and remove it before
     * appending a page.
     */
    private Common.Item footerItem;
    private OnShowProgressListener progressListener;
    /**
     * bannerWidth comes from the constructor and sizes every banner; itemWidth and itemHeight are
     * the thumbnail pixel sizes passed to the image loader.
     */
    private int bannerWidth, itemWidth, itemHeight;
    private ForumGroupListAdapter adapter;
    /**
     * Id returned by requestGroupAdd, readable through getAddRequestId so a reply can be matched
     * to this request.
     */
    private int addRequestId;
    /**
     * True during touch scrolling or fling; thumbnails are loaded only once the list goes idle, or
     * on resume when not scrolling.
     */
    private boolean scrolling = false;
    /**
     * Set by onDestroy so that image results arriving later are ignored by applyThumb.
     */
    private boolean destroyed = false;
    private boolean paused;
    private int pendingRequest;
    private int unjoinedCount = 0;

    /**
     * onAnimationEnd posts message 0 to this handler 4000 ms after an out animation finishes.
     */
    @SuppressLint("HandlerLeak")
    private Handler bannerHandler = new ForumGroupBannerHandler(this);
    private boolean itemLoading;

    /**
     * Inflates the layout into this frame and wires list and refresh listeners. Animations and the
     * activity stay null until onCreate.
     */
    public ForumGroupListView(Context context, int bannerWidth) {
        super(context);
        items = null;
        footerItem = new Common.Item(0);
        refreshState = 0;
        this.bannerWidth = bannerWidth;
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the returned view is this frame itself and the lookups below
        // search its children.
        View view = inflater.inflate(R.layout.forum_group_list_view, this, true);
        refreshView = (RefreshableView) view.findViewById(R.id.rv_list);
        refreshView.setRefreshListener(this);
        loadingView = (View) view.findViewById(R.id.loading_layout);
        emptyTipView = findViewById(R.id.empty_tip);
        listView = (ListView) view.findViewById(R.id.lv_group);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new GroupItemClickListener(this));
        listView.setOnItemLongClickListener(new GroupItemLongClickListener(this));
        Resources res = getResources();
        itemWidth = res.getDimensionPixelSize(R.dimen.forum_group_image_width);
        itemHeight = res.getDimensionPixelSize(R.dimen.forum_group_image_height);
    }

    // Accessors used by the helper classes of this view
    public static BaseActivity getActivity(ForumGroupListView view) {
        return view.activity;
    }

    public static ListView getListView(ForumGroupListView view) {
        return view.listView;
    }

    public static ForumGroupListAdapter getAdapter(ForumGroupListView view) {
        return view.adapter;
    }

    public static boolean isScrolling(ForumGroupListView view) {
        return view.scrolling;
    }

    /**
     * Returns the live list reference, not a copy, so callers see and change the same rows the
     * adapter shows.
     */
    public static List getItems(ForumGroupListView view) {
        return view.items;
    }

    public static int getUnjoinedCount(ForumGroupListView view) {
        return view.unjoinedCount;
    }

    public static int getAddRequestId(ForumGroupListView view) {
        return view.addRequestId;
    }

    public static void setPendingRequest(ForumGroupListView view, int pendingRequest) {
        view.pendingRequest = pendingRequest;
    }

    public static int getPendingRequest(ForumGroupListView view) {
        return view.pendingRequest;
    }

    public static ViewFlipper getBannerFlipper(ForumGroupListView view) {
        return view.bannerFlipper;
    }

    public static int getItemWidth(ForumGroupListView view) {
        return view.itemWidth;
    }

    public static int getItemHeight(ForumGroupListView view) {
        return view.itemHeight;
    }

    public void setOnShowProgressListener(OnShowProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Order matters: the animations must be loaded before initBannerView, which hands them to the
     * flipper, and the receivers are registered before refreshGroups so its reply can reach them.
     */
    public void onCreate(BaseActivity activity) {
        destroyed = false;
        this.activity = activity;
        registerReceivers(activity);
        inAnimation = AnimationUtils.loadAnimation(
                this.activity, R.anim.push_down_in);
        inReverseAnimation = AnimationUtils.loadAnimation(
                this.activity, R.anim.push_down_in_reverse);
        outAnimation = AnimationUtils.loadAnimation(
                this.activity, R.anim.push_down_out);
        outReverseAnimation = AnimationUtils.loadAnimation(
                this.activity, R.anim.push_down_out_reverse);
        inAnimation.setAnimationListener(this);
        inReverseAnimation.setAnimationListener(this);
        outAnimation.setAnimationListener(this);
        outReverseAnimation.setAnimationListener(this);
        initBannerView();

        ForumMgr forumMgr = BTEngine.singleton().getForumMgr();
        // Tag -1 selects joined groups and tag 0 unjoined ones; handleItemClick passes the same
        // tag values to the topic list.
        List<ForumGroup> joinedGroups = forumMgr.getGroupsByTag(-1);
        List<ForumGroup> unjoinedGroups = forumMgr.getGroupsByTag(0);
        forumMgr.getGroupsByTag(-5);
        // With cached groups the list is shown at once in state 0; otherwise state 1 shows the
        // full-screen loading view until the refresh reply arrives.
        if ((joinedGroups != null && !joinedGroups.isEmpty()) ||
                (unjoinedGroups != null && !unjoinedGroups.isEmpty())) {
            // The adapter is still null here, so buildBannerViews passes its early-return check;
            // true skips impression logging.
            buildBannerViews(true);
            loadGroups();
            setViewState(0, false, true);
        } else {
            setViewState(1, false, true);
        }
        forumMgr.refreshGroups(true);
    }

    @SuppressLint("InflateParams")
    private void initBannerView() {
        // Inflated without a parent; setHeaderVisible attaches it to the list as a header only
        // when banners exist.
        bannerHeader = LayoutInflater.from(activity).inflate(R.layout.forum_banner_header, null);
        bannerFlipper = (ViewFlipper) bannerHeader.findViewById(R.id.vf_banner);
        bannerFlipper.setOnClickListener(new BannerClickListener(this));
        bannerRemoveButton = (ImageView) bannerHeader.findViewById(R.id.iv_remove);
        bannerRemoveButton.setOnClickListener(new BannerRemoveClickListener(this));
        // Uses the forward animations loaded in onCreate; onAnimationEnd restores this pair after
        // each out animation.
        bannerFlipper.setInAnimation(inAnimation);
        bannerFlipper.setOutAnimation(outAnimation);
    }

    public static void accessShowGroupOptions(ForumGroupListView view, int position) {
        view.showGroupOptions(position);
    }

    /**
     * The position is passed to adapter.getItem as is. A dialog opens only for type 2 rows whose
     * group is joined, offering quit or cancel, and the listener is given the group id.
     */
    private void showGroupOptions(int position) {
        if (adapter != null) {
            if (adapter.getItem(position) != null) {
                Common.Item item = (Common.Item) adapter.getItem(position);
                if (item != null && item.type == 2) {
                    ForumGroupItem fgItem = (ForumGroupItem) item;
                    long gid = fgItem.gid;
                    if (fgItem.hasJoin) {
                        // This local array shadows the items field; it holds only the two dialog
                        // labels.
                        String items[] = {getResources().getString(R.string.forum_menu_quit_group),
                                getResources().getString(R.string.str_cancel)};
                        BTDialog.showListDialog(activity, R.string.str_go_forum, items, true,
                                new GroupOptionsDialogListener(this, gid));
                    }
                }
            }
        }
    }

    public static void accessShowQuitConfirm(ForumGroupListView view, long gid) {
        view.showQuitConfirm(gid);
    }

    /**
     * Asks for confirmation before quitting; GroupQuitDialogListener receives the gid.
     */
    private void showQuitConfirm(long gid) {
        BTDialog.showCommonDialog(activity, R.string.str_quit_group,
                R.string.quit_forum_group_tip, R.layout.dialog_item_warning, true,
                R.string.box_button_ok,R.string.str_cancel,
                new GroupQuitDialogListener(this, gid));
    }

    /**
     * The header count check makes both branches idempotent; any header on the list counts as the
     * banner header.
     */
    private void setHeaderVisible(boolean show) {
        if (bannerHeader != null) {
            if (show) {
                if (listView != null && listView.getHeaderViewsCount() <= 0) {
                    // Passing false makes the header non-selectable, so taps on it do not go to
                    // the list's item click listener.
                    listView.addHeaderView(bannerHeader, null, false);
                }
            } else {
                if (listView != null && listView.getHeaderViewsCount() > 0) {
                    listView.removeHeaderView(bannerHeader);
                }
            }
        }
    }

    /**
     * Logs event 100 through logBannerEvent for each non-null banner, with id 0 used when the
     * first banners have no id.
     */
    private void logBannerImpressions(List<AdBanner> banners) {
        if (banners != null) {
            int id = 0;
            for (int i = 0; i < banners.size(); i++) {
                AdBanner banner = banners.get(i);
                if (banner != null) {
                    if (banner.getId() != null) {
                        id = banner.getId();
                    }
                    logBannerEvent(100, id);
                }
            }
        }
    }

    public static void accessBuildBannerViews(ForumGroupListView view, boolean noLog) {
        view.buildBannerViews(noLog);
    }

    /**
     * Returns early when the flipper is gone (after onDestroy), or when the adapter exists but no
     * header is shown. After the first load, banners are rebuilt only while the header is already
     * visible.
     */
    private void buildBannerViews(boolean noLog) {
        if ((adapter != null && listView != null && listView.getHeaderViewsCount() <= 0) || bannerFlipper == null) {
            return;
        }
        ForumMgr forumMgr = BTEngine.singleton().getForumMgr();
        List<AdBanner> banners = forumMgr.getForumBanners();
        if (!noLog) {
            logBannerImpressions(banners);
        }
        if (banners != null && !banners.isEmpty()) {
            setHeaderVisible(true);
            // One banner is shown still; with two or more the flipper auto-starts and flips every
            // 4000 ms.
            if (banners.size() <= 1) {
                bannerFlipper.stopFlipping();
            } else {
                bannerFlipper.setAutoStart(true);
                bannerFlipper.setFlipInterval(4000);
                if (bannerFlipper.isAutoStart() && !bannerFlipper.isFlipping()) {
                    bannerFlipper.startFlipping();
                }
            }
            // Clearing first makes repeated calls replace the banner views rather than add to
            // them.
            bannerFlipper.removeAllViews();

            // Height comes from the first banner's size, or from type -1 when it has none, and
            // every banner uses it.
            int type = -1;
            AdBanner banner = banners.get(0);
            if (banner != null && banner.getSize() != null) {
                type = banner.getSize();
            }
            int height = Common.getHeight(bannerWidth, type);
            // The cast requires the flipper's existing layout params to be RelativeLayout params.
            // New params use MATCH_PARENT width, while existing ones get bannerWidth.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerFlipper.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
                bannerFlipper.setLayoutParams(params);
            } else {
                params.width = bannerWidth;
                params.height = height;
            }
            FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(bannerWidth, height);
            for (int i = 0; i < banners.size(); i++) {
                banner = banners.get(i);
                if (banner != null) {
                    int id = 0;
                    if (banner.getId() != null) {
                        id = banner.getId();
                    }
                    // The Integer tag holds the banner id (0 when missing); removeCurrentBanner
                    // and openCurrentBanner read it back to find the AdBanner.
                    ImageView view = new ImageView(activity);
                    view.setLayoutParams(flParams);
                    view.setImageDrawable(getResources().getDrawable(R.drawable.dft_banner));
                    view.setScaleType(ScaleType.CENTER_CROP);
                    view.setTag(id);
                    bannerFlipper.addView(view);
                    // This view is passed as the load listener; a non-null return replaces the
                    // placeholder at once, and a null return leaves the placeholder in place.
                    Bitmap bmp = Common.loadAdBanner(banner.getPicture(), id, bannerWidth, height,
                            view, this);
                    if (bmp != null) {
                        view.setImageBitmap(bmp);
                    }
                }
            }
        } else {
            setHeaderVisible(false);
        }
    }

    public static void accessHandleItemClick(ForumGroupListView view, AdapterView parent, View itemView,
                                             int position, long id) {
        view.handleItemClick(parent, itemView, position, id);
    }

    /**
     * Each branch uses its own request code (69, 98, 99), and onPageActivityResult reloads groups
     * when one of them returns RESULT_OK. Type 1 rows do nothing, and any other type, such as the
     * footer's type 0, opens the all-groups list.
     */
    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            if (adapter.getItem(position) != null) {
                Common.Item item = (Common.Item) adapter.getItem(position);
                if (item.type == 2) {
                    ForumGroupItem fgItem = (ForumGroupItem) item;
                    Intent intent = new Intent(activity, ForumGroupTopicListActivity.class);
                    intent.putExtra("forum_topic_group_id", fgItem.gid);
                    if (fgItem.hasJoin) {
                        // The tag passed on matches the getGroupsByTag tags: -1 for a joined
                        // group, 0 for an unjoined one.
                        intent.putExtra("forum_topic_group_tag_id", -1);
                    } else {
                        intent.putExtra("forum_topic_group_tag_id", 0);
                    }
                    intent.putExtra("title", fgItem.name);
                    intent.putExtra("from_group_joined", true);
                    activity.startActivityForResult(intent, 69);
                } else if (item.type == 3) {
                    Intent intent = new Intent(activity, ForumSearchListActivity.class);
                    intent.putExtra("type", IForum.FORUM_SEARCH_TYPE_GROUP);
                    activity.startActivityForResult(intent, 98);
                } else if (item.type != 1) {
                    Intent intent = new Intent(activity, ForumAllGroupListActivity.class);
                    activity.startActivityForResult(intent, 99);
                }
            }
        }
    }

    public static void accessLoadGroups(ForumGroupListView view) {
        view.loadGroups();
    }

    /**
     * Rebuilds all rows from ForumMgr's cache: optional joined header, joined groups, unjoined
     * header, unjoined groups, optional footer. A row whose gid is already in items is updated and
     * reused rather than recreated.
     */
    private void loadGroups() {
        ForumMgr forumMgr = BTEngine.singleton().getForumMgr();
        List<ForumGroup> joinedGroups = forumMgr.getGroupsByTag(-1);
        List<ForumGroup> unjoinedGroups = forumMgr.getGroupsByTag(0);
        List<Common.Item> buildItems = new ArrayList<>();
        int joinedCount = 0;
        ForumGroup group;
        long gid;
        if (joinedGroups != null) {
            joinedCount = joinedGroups.size();
        }
        if (joinedGroups != null) {
            // The joined header, which shows the joined count, is left out when getIsSimplify is
            // above 0; the unjoined header below has no such check.
            if (!joinedGroups.isEmpty() && BTEngine.singleton().getForumMgr().getIsSimplify() <= 0) {
                ForumGroupHeaderItem header = new ForumGroupHeaderItem(this,
                        getResources().getString(R.string.join_forum_group_tip, joinedCount));
                buildItems.add(header);
            }
            for (int i = 0; i < joinedGroups.size(); i++) {
                group = joinedGroups.get(i);
                if (group != null) {
                    gid = 0;
                    if (group.getGroupid() != null) {
                        gid = group.getGroupid();
                    }
                    ForumGroupItem fgItem = null;
                    if (items != null) {
                        // A matched old item is removed from items so a gid is reused at most
                        // once. Example: old rows gid 5 and 7 with joined [7]: row 7 is updated
                        // and moved, and row 5 stays behind in the old list.
                        for (int j = 0; j < items.size(); j++) {
                            if (items.get(j).type == 2) {
                                ForumGroupItem oldItem = (ForumGroupItem) items.get(j);
                                if (oldItem.gid == gid) {
                                    //update
                                    oldItem.update(group);
                                    items.remove(j);
                                    fgItem = oldItem;
                                    break;
                                }
                            }
                        }
                    }
                    if (fgItem == null) {
                        fgItem = new ForumGroupItem(group, 2);
                    }
                    buildItems.add(fgItem);
                }
            }
        }
        if (unjoinedGroups != null) {
            if (!unjoinedGroups.isEmpty()) {
                ForumGroupHeaderItem header = new ForumGroupHeaderItem(this,
                        getResources().getString(R.string.unjoin_forum_group_sub_tip));
                buildItems.add(header);
            }
            for (int i = 0; i < unjoinedGroups.size(); i++) {
                group = unjoinedGroups.get(i);
                if (group == null) continue;
                gid = 0;
                if (group.getGroupid() != null) {
                    gid = group.getGroupid();
                }
                ForumGroupItem fgItem = null;
                if (items != null) {
                    for (int j = 0; j < items.size(); j++) {
                        if (items.get(j).type == 2) {
                            ForumGroupItem oldItem = (ForumGroupItem) items.get(j);
                            if (oldItem.gid == gid) {
                                //update
                                oldItem.update(group);
                                items.remove(j);
                                fgItem = oldItem;
                                break;
                            }
                        }
                    }
                }
                if (fgItem == null) {
                    fgItem = new ForumGroupItem(group, 2);
                }
                buildItems.add(fgItem);
            }
        }
        // A footer is added only for a non-empty list and only when getIsSimplify is 0 or less.
        if (buildItems != null && buildItems.size() > 0 && BTEngine.singleton().getForumMgr().getIsSimplify() <= 0) {
            buildItems.add(footerItem);
        }
        // Runs on the old list before it is replaced. Reused rows were already removed from it, so
        // only rows being dropped lose their pending loads or load tags.
        clearLoadTags();
        items = buildItems;
        // The first call creates and attaches the adapter; later calls only notify it of the new
        // list.
        if (adapter == null) {
            adapter = new ForumGroupListAdapter(this, activity);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (items != null && items.size() > 0) {
            setEmptyViewVisible(false, false);
        } else {
            setEmptyViewVisible(true, false);
        }
    }

    /**
     * Records a log event with the event code (100 impression, 101 click), 1 and the banner id;
     * onDestroy saves these to the database.
     */
    private void logBannerEvent(int event, int banner) {
        BTEngine.singleton().getCommonMgr().addLogEvent(event, 1, banner);
    }

    /**
     * Loads thumbnails for rows made visible while paused, unless a scroll is in progress; the
     * scroll-idle callback handles that case.
     */
    public void onResume() {
        if (!scrolling) {
            loadVisibleThumbs();
        }
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    /**
     * Any exception from setSelection is swallowed.
     */
    public void onScrollToTop() {
        try {
            if (listView != null) {
                listView.setSelection(0);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Detaches the adapter and drops items and the flipper, so later receiver or image callbacks
     * find null state, and the destroyed flag stops applyThumb from touching rows.
     */
    public void onDestroy() {
        destroyed = true;
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        if (bannerFlipper != null) {
            bannerFlipper.removeAllViews();
            bannerFlipper = null;
        }
        adapter = null;
        // Saves the banner impression and click events logged during this view's life.
        BTEngine.singleton().getCommonMgr().saveLogEventToDB();
    }

    public void onPageSelected() {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Only the end of an out animation counts. It resets the forward animation pair and posts
     * message 0 to bannerHandler after 4000 ms.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(outReverseAnimation) || animation.equals(outAnimation)) {
            if (bannerFlipper != null) {
                bannerFlipper.setInAnimation(inAnimation);
                bannerFlipper.setOutAnimation(outAnimation);
            }
            if (bannerHandler != null) {
                Message msg = bannerHandler.obtainMessage(0);
                bannerHandler.sendMessageDelayed(msg, 4000L);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Each receiver is given this view and reaches its state through the static accessors; the add
     * receiver also gets the activity.
     */
    private void registerReceivers(BaseActivity activity) {
        if (activity != null) {
            activity.registerMessageReceiver("/forum/group/get", new GroupGetReceiver(this));
            activity.registerMessageReceiver("/forum/group/list/get", new GroupListGetReceiver(this));
            activity.registerMessageReceiver("/forum/group/add", new GroupAddReceiver(this, activity));
            activity.registerMessageReceiver("/forum/group/delete", new GroupDeleteReceiver(this));
        }
    }

    public static void accessSetGroups(ForumGroupListView view, List groups, boolean hasMore) {
        view.setGroups(groups, hasMore);
    }

    /**
     * Appends a page of groups rather than replacing rows. It removes the last footer (scanning
     * from the end, removing only the first type 0 hit), appends new rows without any gid
     * matching, then re-adds the footer if hasMore. Example: [g1, g2, footer] plus [g3] with
     * hasMore false gives [g1, g2, g3].
     */
    private void setGroups(List<ForumGroup> groups, boolean hasMore) {
        if (items == null) {
            items = new ArrayList<>();
        } else if (items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                Common.Item item = items.get(i);
                if (item != null && item.type == 0) {
                    items.remove(i);
                    break;
                }
            }
        }
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                ForumGroup group = groups.get(i);
                if (group != null) {
                    ForumGroupItem item = new ForumGroupItem(group, 2);
                    items.add(item);
                }
            }
        }

        if (hasMore) {
            items.add(footerItem);
        }

        // Cancels pending thumbnail loads before notifying the adapter.
        clearLoadTags();
        if (adapter == null) {
            adapter = new ForumGroupListAdapter(this, activity);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignored unless idle (state 0), so a pull during a load does not send a second request.
     * hasData true keeps setViewState from calling startRefresh again, because the pull gesture is
     * already refreshing.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (refreshState == 0) {
            BTEngine.singleton().getForumMgr().refreshGroups(true);
            setViewState(2, true, false);
        }
    }

    public static void accessSetEmptyViewVisible(ForumGroupListView view, boolean show, boolean hasFooter) {
        view.setEmptyViewVisible(show, hasFooter);
    }

    private void setEmptyViewVisible(boolean show, boolean hasFooter) {
        Utils.setEmptyViewVisible(emptyTipView, activity, show, hasFooter);
    }

    public static void accessSetViewState(ForumGroupListView view, int state, boolean hasData, boolean immediate) {
        view.setViewState(state, hasData, immediate);
    }

    /**
     * State 1 shows only the loading view. State 3 shows the footer spinner and disables pull.
     * State 2 hides the loading view and starts the refresh animation when hasData is false,
     * passing !immediate. Any other value, normally 0, restores the list, hides both spinners,
     * re-enables pull and finishes the refresh.
     */
    private void setViewState(int state, boolean hasData, boolean immediate) {
        refreshState = state;
        if (state == 1) {
            loadingView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(GONE);
        } else if (state == 3) {
            updateItemLoading(true);
            refreshView.setRefreshEnabled(false);
        } else if (state == 2) {
            loadingView.setVisibility(View.GONE);
            if (!hasData) {
                refreshView.startRefresh(!immediate);
            }
        } else {
            refreshView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            updateItemLoading(false);
            refreshView.setRefreshEnabled(true);
            refreshView.finishRefresh();
        }
    }

    /**
     * Works only on the first type 0 row. Its child view with the given id is shown or hidden, and
     * only if that row is on screen.
     */
    private void updateItemLoading(boolean loading) {
        if (items == null || listView == null) return;
        itemLoading = loading;
        int headerCount = listView.getHeaderViewsCount();
        int start = listView.getFirstVisiblePosition();
        int count = listView.getChildCount();
        for (int i = 0; i < items.size(); i++) {
            Common.Item item = items.get(i);
            if (item != null && item.type == 0) {
                // Maps row index i to a child index with i - first + headers. Example: 1 header,
                // first visible 3, 5 children: rows 2 to 6 are on screen, and row 4 is child 2. An
                // off-screen footer ends the loop.
                if (i < start - headerCount || i >= start - headerCount + count) break;
                View view = listView.getChildAt(i - start + headerCount);
                if (view != null) {
                    View loadingView = view.findViewById(2131493661);
                    if (itemLoading) {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Touch scrolling and fling both set scrolling; only the idle state loads thumbnails.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                scrolling = true;
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                scrolling = false;
                loadVisibleThumbs();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    public static void accessShowWaitDlg(ForumGroupListView view) {
        view.showWaitDlg();
    }

    /**
     * Only forwards to the progress listener; if none is set nothing is shown.
     */
    private void showWaitDlg() {
        if (progressListener != null) {
            progressListener.onShowWaitDlg();
        }
    }

    public static void accessDismissWaitDlg(ForumGroupListView view) {
        view.dismissWaitDlg();
    }

    private void dismissWaitDlg() {
        if (progressListener != null) {
            progressListener.onDismissWaitDlg();
        }
    }

    /**
     * loadState is 0 for none, 1 for loading, 2 for loaded and 3 for failed. Visible rows in state
     * 0 or 3 get a new load, and a bitmap returned at once is set on the row's view. Off-screen
     * rows that are loading are cancelled, and other off-screen rows are reset to 0, so they load
     * again when scrolled back.
     */
    private void loadVisibleThumbs() {
        if (listView != null && items != null) {
            int start = listView.getFirstVisiblePosition();
            int count = listView.getChildCount();
            int headerCount = listView.getHeaderViewsCount();
            ImageLoader loader = BTEngine.singleton().getImageLoader();
            for (int i = 0; i < items.size(); i++) {
                Common.Item item = items.get(i);
                if (item != null && item.type == 2) {
                    ForumGroupItem dataItem = (ForumGroupItem) item;
                    if (i >= start - headerCount && i < start - headerCount + count) {
                        if (dataItem.loadState != 1 && dataItem.loadState != 2) {
                            Bitmap bmp = loadThumb(dataItem);
                            if (bmp != null) {
                                dataItem.loadState = 2;
                                dataItem.loadTag = null;
                                View view = listView.getChildAt(i - start + headerCount);
                                if (view != null && view instanceof ForumGroupView) {
                                    try {
                                        ForumGroupView fview = (ForumGroupView) view;
                                        fview.setThumb(bmp);
                                    } catch (Exception e) {
                                        //ignore
                                    }
                                }
                            }
                        }
                    } else {
                        if (dataItem.loadState == 1) {
                            // The state is reset only when the cancel succeeds; otherwise the row
                            // stays in state 1 and its result still goes through applyThumb.
                            boolean cancel = loader.loadCancel(dataItem.loadTag);
                            if (cancel) {
                                dataItem.loadState = 0;
                                dataItem.loadTag = null;
                            }
                        } else {
                            dataItem.loadState = 0;
                            dataItem.loadTag = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels loads still in progress and clears the load tags of all other group rows, leaving
     * their loadState as it is.
     */
    private void clearLoadTags() {
        if (items != null) {
            ImageLoader loader = BTEngine.singleton().getImageLoader();
            for (int i = 0; i < items.size(); i++) {
                Common.Item item = items.get(i);
                if (item != null && item.type == 2) {
                    ForumGroupItem dataItem = (ForumGroupItem) item;
                    if (dataItem.loadState == 1) {
                        boolean cancel = loader.loadCancel(dataItem.loadTag);
                        if (cancel) {
                            dataItem.loadState = 0;
                            dataItem.loadTag = null;
                        }
                    } else {
                        dataItem.loadTag = null;
                    }
                }
            }
        }
    }

    public static Bitmap accessLoadThumb(ForumGroupListView view, ForumGroupItem item) {
        return view.loadThumb(item);
    }

    /**
     * Resolves a cache file and URL from the picture field, then asks the image loader for a
     * thumbnail of itemWidth by itemHeight. A cached bitmap is returned with state 2; otherwise
     * the row is set to state 1 and the callback, created with the gid, handles the result.
     */
    private Bitmap loadThumb(final ForumGroupItem item) {
        Bitmap bmp = null;
        if (item != null) {
            long gid = item.gid;
            if (!TextUtils.isEmpty(item.picture)) {
                String cachedFile = null;
                // Creates the cache directory before a cache path inside it is used.
                File file = new File(Config.getForumCategoryCachePath());
                if (!file.exists()) {
                    file.mkdirs();
                }
                String url = null;
                long fid = 0;
                // A picture containing "http" is used as a direct URL. Its cache file is named
                // from the MD5 of gid and picture, or from the gid alone when the digest is empty.
                if (item.picture.contains("http")) {
                    url = item.picture;
                    //the image is no file id
                    String md5 = "";
                    try {
                        MD5Digest digest = new MD5Digest();
                        // A long plus a String concatenates, so gid 12 with picture p hashes the
                        // text "12" followed by p.
                        md5 = digest.md5crypt(item.gid + item.picture);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(md5)) {
                        cachedFile = Config.getForumCategoryCachePath() + File.separator + item.gid + ".jpg";
                    } else {
                        cachedFile = Config.getForumCategoryCachePath() + File.separator + md5 + ".jpg";
                    }
                } else {
                    // Otherwise the picture is FileData JSON. A parse failure returns null and
                    // leaves loadState unchanged, so the row is tried again on the next visible
                    // pass.
                    Gson gson = GsonUtil.createGson();
                    FileData fileData = null;
                    try {
                        fileData = gson.fromJson(item.picture, FileData.class);
                    } catch (Exception e) {
                        //ignore
                    }
                    if (fileData == null) {
                        return bmp;
                    }
                    if (fileData.getFid() != null) {
                        fid = fileData.getFid();
                    }
                    // The first element is the URL and the second the cache path, both sized for
                    // the thumbnail.
                    String itemInfo[] = ImageUrlUtil.getFillImageUrl(fileData, itemWidth,
                            itemHeight);
                    if (itemInfo != null) {
                        url = itemInfo[0];
                        cachedFile = itemInfo[1];
                    }
                }
                item.cachedFile = cachedFile;
                // With no cache path, nothing is requested and loadState is left unchanged.
                if (!TextUtils.isEmpty(cachedFile)) {
                    ThumbLoadCallback callback = new ThumbLoadCallback(this, gid);
                    // The callback is both the listener and the tag, so loadCancel can later
                    // cancel this exact request through loadTag.
                    item.loadTag = callback;
                    bmp = BTEngine.singleton().getImageLoader().getImageThumbnail(cachedFile,
                            url, itemWidth, itemHeight, 2, fid,
                            callback, item.loadTag);
                    if (bmp != null) {
                        item.loadState = 2;
                    } else {
                        item.loadState = 1;
                    }
                }
            } else {
                // With no picture the row goes to state 1 and then straight through applyThumb
                // with a null bitmap, which marks it failed (3) without a request.
                item.loadState = 1;
                applyThumb(gid, 0, null);
            }
        }
        return bmp;
    }

    public static void accessApplyThumb(ForumGroupListView view, long gid, int id, Bitmap bmp) {
        view.applyThumb(gid, id, bmp);
    }

    /**
     * Applies a load result to the row with this gid, but only while that row is still in state 1.
     * Results for cancelled or reset rows are ignored. A null bitmap marks the row failed (3), and
     * a visible row gets the bitmap set on its view.
     */
    private void applyThumb(long gid, int id, Bitmap bmp) {
        if (!destroyed && items != null && listView != null) {
            for (int i = 0; i < items.size(); i++) {
                Common.Item item = items.get(i);
                if (item != null && item.type == 2) {
                    ForumGroupItem dataItem = (ForumGroupItem) item;
                    if (dataItem.gid == gid) {
                        if (dataItem.loadState == 1) {
                            int start = listView.getFirstVisiblePosition();
                            int count = listView.getChildCount();
                            int headerCount = listView.getHeaderViewsCount();
                            dataItem.loadTag = null;
                            if (bmp != null) {
                                dataItem.loadState = 2;
                                // Uses the same row-to-child mapping as updateItemLoading;
                                // off-screen rows only record state 2.
                                if (i >= start - headerCount && i < start - headerCount + count) {
                                    View view = listView.getChildAt(i - start + headerCount);
                                    if (view instanceof ForumGroupView) {
                                        ForumGroupView fView = (ForumGroupView) view;
                                        try {
                                            fView.setThumb(bmp);
                                        } catch (ClassCastException e) {
                                            //ignore
                                        }
                                    }
                                }
                            } else {
                                dataItem.loadState = 3;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onAddGroup(long gid) {
        if (gid > 0) {
            addRequestId = BTEngine.singleton().getForumMgr().requestGroupAdd(0, gid, false, -1);
            showWaitDlg();
        }
    }

    /**
     * Request codes 69, 98 and 99 come from handleItemClick and 66 from openCurrentBanner; each
     * reloads rows from ForumMgr's cache without a network refresh.
     */
    @Override
    public void onPageActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 69 ||
                    requestCode == 98 ||
                    requestCode == 99 ||
                    requestCode == 66) {
                loadGroups();
            }
        }
    }

    /**
     * Linear search by id; banners that are null or have no id are skipped, and the first match
     * wins.
     */
    private AdBanner findBanner(List<AdBanner> banners, int id) {
        if (banners != null) {
            for (int i = 0; i < banners.size(); i++) {
                AdBanner banner = banners.get(i);
                if (banner != null && banner.getId() != null && banner.getId() == id) {
                    return banner;
                }
            }
        }
        return null;
    }

    public static void accessRemoveCurrentBanner(ForumGroupListView view) {
        view.removeCurrentBanner();
    }

    /**
     * The tag cast relies on the flipper children built by buildBannerViews. The removal is
     * recorded in ForumMgr, then the banner list is read again: if it is empty the header is
     * removed, otherwise flipping stops when one or fewer remain and the current view is dropped.
     */
    private void removeCurrentBanner() {
        if (bannerFlipper != null) {
            View view = bannerFlipper.getCurrentView();
            if (view != null) {
                ForumMgr forumMgr = BTEngine.singleton().getForumMgr();
                int id = (Integer) ((ImageView) view).getTag();
                if (id >= 0) {
                    AdBanner item = findBanner(forumMgr.getForumBanners(), id);
                    if (item != null) {
                        forumMgr.addForumRemovedBanner(id);
                        List<AdBanner> banners = forumMgr.getForumBanners();
                        if (banners == null || banners.isEmpty()) {
                            setHeaderVisible(false);
                        } else {
                            if (banners.size() <= 1) {
                                bannerFlipper.stopFlipping();
                            }
                            bannerFlipper.removeView(view);
                        }
                    }
                }
            }
        }
    }

    public static void accessOpenCurrentBanner(ForumGroupListView view) {
        view.openCurrentBanner();
    }

    /**
     * Logs event 101 with the banner id (0 when not found), then opens the banner's target. Any
     * exception in the whole body is swallowed, so a bad banner does nothing.
     */
    private void openCurrentBanner() {
        try {
            if (bannerFlipper != null) {
                View view = bannerFlipper.getCurrentView();
                if (view != null) {
                    int id = (Integer) ((ImageView) view).getTag();
                    if (id >= 0) {
                        ForumMgr forumMgr = BTEngine.singleton().getForumMgr();
                        AdBanner item = findBanner(forumMgr.getForumBanners(), id);
                        logBannerEvent(101, item != null && item.getId() != null ? item.getId() : 0);
                        if (item != null) {
                            int extType = 0;
                            if (item.getExtType() != null) {
                                extType = item.getExtType();
                            }
                            String extInfo = item.getExtInfo();
                            String name = item.getName();
                            //flurry
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("Result", name);
                            Flurry.logEvent("Open Forum Banner", params);
                            // Ext type 1 carries a topic as JSON; it opens the topic detail with
                            // request code 66, and the topic's users are added to the cache first.
                            if (extType == 1) {//主题banner
                                if (!TextUtils.isEmpty(extInfo)) {
                                    Gson gson = GsonUtil.createGson();
                                    NewTopicRes topicRes = null;
                                    try {
                                        topicRes = gson.fromJson(extInfo, NewTopicRes.class);
                                    } catch (Exception e) {
                                        //ignore
                                    }
                                    if (topicRes != null) {
                                        Topic item1 = topicRes.getTopic();
                                        BTEngine.singleton().getForumMgr().addUsersToCache(topicRes.getUserList());
                                        if (item1 != null && item1.getTid() != null) {
                                            BTEngine.singleton().getForumMgr().setMsgTopic(item1);
                                            Intent intent = new Intent(activity, ForumTopicDetailActivity.class);
                                            intent.putExtra("forum_topic_id", item1.getTid());
                                            intent.putExtra("forum_topic_title", item1.getTitle());
                                            if (item1.getPostNum() != null) {
                                                // The post count is passed as one less, so 10 posts
                                                // become 9.
                                                intent.putExtra("forum_topic_post_num", item1.getPostNum() - 1);
                                            }
                                            if (item1.getOwnerPost() != null) {
                                                intent.putExtra("forum_topic_own_post_num", item1.getOwnerPost());
                                            }
                                            if (item1.getUid() != null) {
                                                intent.putExtra("owner_id", item1.getUid());
                                            }
                                            if (item1.getReceiveMsg() != null) {
                                                intent.putExtra("forum_topic_receiver_msg", item1.getReceiveMsg());
                                            }
                                            if (item1.getGroupid() != null) {
                                                intent.putExtra("forum_topic_group_id", item1.getGroupid());
                                            }
                                            intent.putExtra("forum_topic_group_tag_id", -5);
                                            intent.putExtra("frommsg", true);
                                            intent.putExtra("scope", "latest");
                                            activity.startActivityForResult(intent, 66);
                                        }
                                    }
                                }
                            } else {
                                // A destination URL that BTUrl can parse goes to the activity's
                                // loadUrl, which requires the activity to be a ForumMainActivity;
                                // otherwise the URL opens in the Help web view.
                                if (!TextUtils.isEmpty(item.getDesUrl())) {
                                    BTUrl url = BTUrl.parser(item.getDesUrl());
                                    if (url != null) {
                                        try {
                                            ForumMainActivity mainActivity = (ForumMainActivity) activity;
                                            mainActivity.loadUrl(url);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        Intent innerIntent = new Intent(activity, Help.class);
                                        innerIntent.putExtra("webview_url", item.getDesUrl());
                                        activity.startActivity(innerIntent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static boolean accessIsOkMessage(ForumGroupListView view, Message msg) {
        return view.isOkMessage(msg);
    }

    /**
     * arg1 carries the error code checked by ErrorCode.
     */
    private boolean isOkMessage(Message msg) {
        return ErrorCode.isOK(msg.arg1);
    }

    public static boolean accessIsErrorMessage(ForumGroupListView view, Message msg) {
        return view.isErrorMessage(msg);
    }

    private boolean isErrorMessage(Message msg) {
        return ErrorCode.isError(msg.arg1);
    }

    /**
     * Banner bitmaps are set through runOnUiThread, which runs the runnable at once on the UI
     * thread or posts it there from any other thread.
     */
    @Override
    public void onLoad(ImageView view, Bitmap bmp) {
        if (activity != null) {
            activity.runOnUiThread(new ThumbSetRunnable(this, view, bmp));
        }
    }

    /**
     * Set through setOnShowProgressListener; showWaitDlg and dismissWaitDlg forward to it.
     */
    public interface OnShowProgressListener {
        void onShowWaitDlg();

        void onDismissWaitDlg();
    }
}
