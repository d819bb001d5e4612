/*
 * Shows the childbirth packages available to one baby, lets the user mark each one as added or
 * not, and opens an adding/editing screen for new or existing packages. List requests go through
 * the pregnant manager, and their results come back as messages on two registered paths: one
 * carries list pages, the other carries add/remove results. List pages are turned into rows of
 * four kinds in the shared items list, which the inner adapter renders. A paging cursor (startId,
 * startIndex, listId) and the id of the latest list request are shared between the request sites
 * and the message handler. Add/remove results and edits are collected and handed back to the
 * caller in onBackPressed.
 */
package com.dw.btime.bpgnt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.BirthPackageStrokedTextView;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.pregnant.ChildbirthPackage;
import com.dw.btime.dto.pregnant.ChildbirthPackageListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.PgntBirthPackageItem;
import com.dw.btime.view.RefreshProgressView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.ArrayList;
import java.util.List;

public class PgntBirthPackageListActivity extends BaseActivity implements RefreshableView.RefreshListener,
        OnItemClickListener, OnLoadMoreListener {

    /**
     * Row kinds stored in BaseItem.itemType; the adapter uses them as RecyclerView view types and
     * onItemClick uses them to choose an action.
     */
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_DIV = 2;
    public static final int TYPE_HEAD = 3;
    public static final int TYPE_MORE = 4;

    /**
     * Read from the launching intent; every request and every operate result is matched against
     * it.
     */
    private long babyId;
    private BabyData babyData;
    /**
     * Paging cursor copied from the last list response and passed to onBTMore; each full reload
     * resets it to null/0/null.
     */
    private Long startId;
    private Integer startIndex;
    private Long listId;
    private ArrayList<BaseItem> items;
    /**
     * Id of the list request whose response is still wanted; the list handler drops any message
     * with another id and resets this to 0 once one is handled.
     */
    private int requestId;

    private PackageAdapter adapter;

    private RefreshableView refreshView;
    private RefreshProgressView refreshProgressView;
    private View emptyView;
    private View reloadButton;
    private View progressView;
    private RecyclerListView recyclerView;


    /**
     * Packages changed on the edit screen (deleted or updated); returned to the caller as
     * birth_package_edit_list on back.
     */
    private ArrayList<ChildbirthPackage> editedPackages;
    /**
     * Packages whose add state changed here, newest first; returned as birth_package_add_list on
     * back.
     */
    private ArrayList<ChildbirthPackage> addedPackages;


    @Override
    public void initIntent(Intent intent) {
        // A missing bid reads as 0, which the check below treats as invalid.
        babyId = intent.getLongExtra("bid", 0);
        babyData = (BabyData) intent.getSerializableExtra("baby_data");

        // bid为0时, finish
        if (babyId == 0) {
            finish();
        }
    }

    @Override
    public void initViewsV1() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.birth_package_add_package);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackPressed();
            }
        });


        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        emptyView = findViewById(R.id.empty);
        reloadButton = findViewById(R.id.reload_btn);
        progressView = findViewById(R.id.progress);

        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        refreshProgressView = (RefreshProgressView) findViewById(R.id.refresh_progress_view);
        refreshView.setRefreshProgressView(refreshProgressView);

        // Only bottom pull is enabled: top refresh is switched off, so loading further pages runs
        // through the load-more listener.
        refreshProgressView.setVisibility(View.VISIBLE);
        refreshView.setNeedRefreshTop(false);
        refreshView.setRefreshListener(this);

        recyclerView = (RecyclerListView) findViewById(R.id.rlv_content);
        recyclerView.setItemClickListener(this);
        recyclerView.setLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created here and given its items later in initDataV1, so this method must run before
        // initDataV1.
        adapter = new PackageAdapter(recyclerView);
        recyclerView.setAdapter(adapter);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a failure: show the progress view, reset the cursor and request the
                // first page again as a fresh (non-load-more) load.
                setViewStates(true, false, false);
                startId = null;
                startIndex = 0;
                listId = null;
                requestId = BTEngine.singleton().getPregnantMgr().requestAllBirthPackageList(babyId, null, null, null, false);
            }
        });
    }

    /**
     * Starts the first load: progress visible, cursor reset, an empty items list handed to the
     * adapter, then the first page requested with load-more false.
     */
    @Override
    public void initDataV1() {
        setViewStates(true, false, false);
        startId = null;
        startIndex = 0;
        listId = null;
        items = new ArrayList<>();

        adapter.setItems(items);
        requestId = BTEngine.singleton().getPregnantMgr().requestAllBirthPackageList(babyId, null, 0, null, false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles list pages for both full loads and load-more; the is_load_more flag in the
        // message data decides between replacing and appending rows.
        registerMessageReceiver("/pregnant/childbirth/package/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle data = msg.getData();
                int rid = data.getInt("requestId", 0);
                // Responses from requests that have since been replaced, for example by a pull or
                // a reload, are ignored here.
                if (requestId != rid) {
                    return;
                }
                requestId = 0;
                if (isMessageOK(msg)) {
                    ChildbirthPackageListRes res = (ChildbirthPackageListRes) msg.obj;
                    if (res == null) {
                        setViewStates(false, true, false);
                    } else {
                        setViewStates(false, false, true);
                        // A response without baby data keeps the one taken from the intent, so
                        // add-permission checks still have something to use.
                        if (res.getBabyData() != null) {
                            babyData = res.getBabyData();
                        }

                        startId = res.getStartId();
                        listId = res.getListId();
                        startIndex = res.getStartIndex();

                        // false means a first page (from start, refresh, reload or return from the
                        // adding screen) and rebuilds all rows; true means a following page and
                        // adds to the end.
                        boolean loadmore = data.getBoolean("is_load_more", false);
                        if (!loadmore) {
                            fillPackages(res);
                        } else {
                            appendPackages(res);
                        }
                        // Ends the bottom pull animation even when the page adds no rows.
                        if (refreshView != null) {
                            refreshView.finishRefresh();
                        }
                    }
                } else {
                    setViewStates(false, true, false);
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(PgntBirthPackageListActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(PgntBirthPackageListActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
        // Handles add/remove results. It does not check requestId; it relies on bid and package id
        // instead, so results for another baby or without a package id are dropped.
        registerMessageReceiver("/pregnant/childbirth/package/list/operate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle data = msg.getData();
                if (isMessageOK(msg)) {
                    long bid = data.getLong("bid");
                    long pkgId = data.getLong("birth_package_id");
                    boolean isAdd = data.getBoolean("birth_package_is_add");
                    boolean isCheck = data.getBoolean("birth_package_is_check");

                    if (bid == 0 || bid != babyId || pkgId == 0) {
                        return;
                    }
                    // Marks the screen as changed once any valid operate result arrives, even if
                    // no row matches.
                    setResult(RESULT_OK);
                    if (items == null) {
                        return;
                    }
                    PgntBirthPackageItem pkgItem;
                    BaseItem baseItem;
                    ChildbirthPackage pkg;
                    // Linear scan over content rows only; header, divider and more rows are
                    // skipped. It stops at the first row whose pkgId matches.
                    for (int i = 0; i < items.size(); i++) {
                        baseItem = items.get(i);
                        if (baseItem == null) {
                            continue;
                        }
                        if (baseItem.itemType != TYPE_CONTENT) {
                            continue;
                        }
                        pkgItem = (PgntBirthPackageItem) baseItem;
                        if (pkgItem.pkgId == pkgId) {
                            pkg = pkgItem.getChildbirthPackage();
                            if (pkg != null) {
                                // The package object and the row flags are both updated, so the
                                // adapter and the returned add list agree.
                                pkg.setIsCheck(isCheck ? 1 : 0);
                                pkg.setIsAdd(isAdd ? 1 : 0);
                                if (addedPackages == null) {
                                    addedPackages = new ArrayList<>();
                                }
                                // Adding puts the package at the front; removing deletes the first
                                // element that equals pkg by equals(), so a package added and then
                                // removed leaves the list as it was.
                                if (isAdd) {
                                    addedPackages.add(0, pkg);
                                } else {
                                    addedPackages.remove(pkg);
                                }

                            }
                            pkgItem.isAdd = isAdd;
                            pkgItem.isCheck = isCheck;
                            break;
                        }
                    }

                    // The whole list is redrawn because only the row's flags changed, not its
                    // position.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(PgntBirthPackageListActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(PgntBirthPackageListActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * Shows each area when its flag is true. Callers pass exactly one true: (true,false,false)
     * loading, (false,true,false) empty or error, (false,false,true) content.
     */
    private void setViewStates(boolean progress, boolean empty, boolean refresh) {
        if (progressView != null) {
            progressView.setVisibility(progress ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        if (refreshView != null) {
            refreshView.setVisibility(refresh ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public int generateIdLayout() {
        return R.layout.activity_birth_package_list;
    }

    /**
     * Always finishes with RESULT_OK. Each list extra is attached only when it has entries, so the
     * caller must treat a missing extra as no change.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (editedPackages != null && !editedPackages.isEmpty()) {
            intent.putExtra("birth_package_edit_list", editedPackages);
        }
        if (addedPackages != null && !addedPackages.isEmpty()) {
            intent.putExtra("birth_package_add_list", addedPackages);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rebuilds all rows from a first page: divider, header, divider, one content row per non-null
     * package, and a more row if the page held 100 or more packages. For example, 3 packages give
     * 6 rows, and 100 packages give 3 + 100 + 1 = 104 rows.
     */
    private void fillPackages(ChildbirthPackageListRes res) {

        if (items == null) {
            items = new ArrayList<>();
        } else {
            // The existing list is cleared and reused rather than replaced, so the list handed to
            // the adapter in initDataV1 stays the one being filled.
            items.clear();
        }
        // A null response leaves the list empty, with no header or dividers.
        if (res == null) {
            adapter.notifyDataSetChanged();
            return;
        }

        // 添加空白分割栏
        BaseItem item = new BaseItem(TYPE_DIV);
        items.add(item);
        item = new BaseItem(TYPE_HEAD);
        items.add(item);
        item = new BaseItem(TYPE_DIV);
        items.add(item);

        List<ChildbirthPackage> packages = res.getPackages();
        PgntBirthPackageItem pgntBirthPackageItem;
        if (packages != null && packages.size() > 0) {
            for (int i = 0; i < packages.size(); i++) {
                ChildbirthPackage pkg = packages.get(i);
                if (pkg != null) {
                    pgntBirthPackageItem = new PgntBirthPackageItem(TYPE_CONTENT, pkg);
                    items.add(pgntBirthPackageItem);
                }
            }

            // A full page of 100 or more is taken to mean there may be more, so a more row is
            // added; a shorter page ends paging with no more row.
            if (packages.size() >= 100) {
                item = new BaseItem(TYPE_MORE);
                items.add(item);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a following page after the current rows. Any more row is first removed so it stays
     * last, and it is put back only if this page also held 100 or more packages.
     */
    private void appendPackages(ChildbirthPackageListRes res) {
        // Without prior rows this falls back to a full build, which also adds the header and
        // dividers.
        if (items == null) {
            items = new ArrayList<>();
            fillPackages(res);
            return;
        }
        if (res == null) {
            adapter.notifyDataSetChanged();
            return;
        }

        List<ChildbirthPackage> packages = res.getPackages();
        PgntBirthPackageItem pgntBirthPackageItem;
        if (packages != null && packages.size() > 0) {
            // Matches are collected first and removed afterwards, so the list is not changed while
            // it is being walked by index.
            List<BaseItem> removeItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == TYPE_MORE) {
                    removeItems.add(baseItem);
                }
            }

            items.removeAll(removeItems);

            for (int i = 0; i < packages.size(); i++) {
                ChildbirthPackage pkg = packages.get(i);
                if (pkg != null) {
                    pgntBirthPackageItem = new PgntBirthPackageItem(TYPE_CONTENT, pkg);
                    items.add(pgntBirthPackageItem);
                }
            }

            if (packages.size() >= 100) {
                BaseItem item = new BaseItem(TYPE_MORE);
                items.add(item);
            }
        } else {
            // An empty page adds nothing and only drops the more row, which ends paging.
            List<BaseItem> removeItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == TYPE_MORE) {
                    removeItems.add(baseItem);
                }
            }
            items.removeAll(removeItems);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Renders the items list. onCreateViewHolder picks a layout per row kind, and onBindViewHolder
     * fills content rows and sets the divider and more rows' fixed states.
     */
    class PackageAdapter extends BaseRecyclerAdapter {

        public PackageAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public String getCacheDir() {
            return Config.getPregnentCachePath();
        }

        /**
         * Each known view type gets its own layout; the header row uses a plain holder because
         * onItemClick handles its clicks.
         */
        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_CONTENT) {
                View view = LayoutInflater.from(PgntBirthPackageListActivity.this).inflate(R.layout.view_birth_package_list_item, parent, false);
                viewHolder = new PackageItemHolder(view);
            } else if (viewType == TYPE_DIV) {
                View view = LayoutInflater.from(PgntBirthPackageListActivity.this).inflate(R.layout.pgnt_main_list_div_item, parent, false);
                viewHolder = new DividerHolder(view);
            } else if (viewType == TYPE_HEAD) {
                View view = LayoutInflater.from(PgntBirthPackageListActivity.this).inflate(R.layout.view_add_birth_package, parent, false);
                viewHolder = new BaseRecyclerHolder(view);
            } else if (viewType == TYPE_MORE) {
                View view = LayoutInflater.from(PgntBirthPackageListActivity.this).inflate(R.layout.list_more, parent, false);
                viewHolder = new RecyclerMoreHolder(view);
            }
            return (BaseRecyclerHolder) viewHolder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            // Type checks are made on both the holder and the item, so a holder of the wrong class
            // is left unbound instead of failing on a cast.
            final BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem == null) {
                return;
            }
            int itemViewType = getItemViewType(position);
            if (itemViewType == TYPE_CONTENT) {
                if (holder instanceof PackageItemHolder) {
                    PackageItemHolder packageItemHolder = (PackageItemHolder) holder;
                    final PgntBirthPackageItem packageItem = (PgntBirthPackageItem) baseItem;
                    packageItemHolder.bind(packageItem, position);

                    // The bottom line shows only when the next row is a content row or null. For
                    // example, the last package before a more row, or the last row of the list,
                    // gets no line.
                    if (items.size() - 1 > position) {
                        if (items.get(position + 1) == null) {
                            packageItemHolder.setBottomLineVisible(true);
                        } else if (items.get(position + 1).itemType == TYPE_CONTENT) {
                            packageItemHolder.setBottomLineVisible(true);
                        } else {
                            packageItemHolder.setBottomLineVisible(false);
                        }
                    } else {
                        packageItemHolder.setBottomLineVisible(false);
                    }

                    // A new listener is set on each bind because holders are reused. Already-added
                    // packages go through a confirmation dialog before removal; others are toggled
                    // straight away.
                    packageItemHolder.setOnAddClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (packageItem.isAdd) {
                                cancelAddPackage(packageItem);
                            } else {
                                toggleAddPackage(packageItem);
                            }
                        }
                    });
                }
            } else if (itemViewType == TYPE_DIV) {
                // INVISIBLE rather than GONE keeps the top line's space, so divider heights stay
                // the same.
                if (holder instanceof DividerHolder) {
                    ((DividerHolder) holder).topLine.setVisibility(View.INVISIBLE);
                }
            } else if (itemViewType == TYPE_MORE) {
                // The more row always shows its loading state; it exists only while another page
                // may be fetched.
                if (holder instanceof RecyclerMoreHolder) {
                    ((RecyclerMoreHolder) holder).setLoading(true);
                }
            }
        }
    }

    /**
     * Holds the views of one content row. Tag views are created per bind, and the padding value is
     * computed once in dp.
     */
    class PackageItemHolder extends BaseRecyclerHolder {
        private MonitorTextView titleView;
        private MonitorTextView subTitleView;
        private LinearLayout tagContainer;
        private MonitorTextView addButton;
        private View bottomLine;

        private MonitorTextView descriptionView;

        private int position = -1;
        private final LinearLayout titleContainer;
        /**
         * 10dp converted to pixels once here; bind applies it as bottom padding when the
         * description is hidden.
         */
        private final int padding;

        public PackageItemHolder(View itemView) {
            super(itemView);
            titleView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_list_title);
            subTitleView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_list_sub_title);
            tagContainer = (LinearLayout) itemView.findViewById(R.id.ll_birth_package_tag_container);
            descriptionView = (MonitorTextView) itemView.findViewById(R.id.tv_birth_package_item_description);
            titleContainer = (LinearLayout) itemView.findViewById(R.id.title_container);

            addButton = (MonitorTextView) itemView.findViewById(R.id.tv_add);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            padding = ScreenUtils.dp2px(itemView.getContext(), 10);
        }

        public void setOnAddClickListener(View.OnClickListener listener) {
            if (addButton != null) {
                addButton.setOnClickListener(listener);
            }
        }

        /**
         * Copies one package row into the views. Holders are reused, so every view is reset on
         * each bind, including clearing the description and rebuilding the tags.
         */
        public void bind(final PgntBirthPackageItem packageItem, int position) {
            if (packageItem == null) {
                return;
            }
            if (itemView == null) {
                return;
            }
            Context context = itemView.getContext();
            if (context == null) {
                return;
            }

            this.position = position;
            titleView.setText(packageItem.title);
            subTitleView.setText(packageItem.amount);
            // Removes tags left by the item this holder showed before; without this, tags would
            // pile up while scrolling.
            tagContainer.removeAllViews();

            List<String> tags = packageItem.tags;
            if (tags != null && tags.size() > 0) {
                String tag;
                for (int i = 0; i < tags.size(); i++) {
                    tag = tags.get(i);
                    // Empty tags are skipped, so no blank tag view is drawn.
                    if (!TextUtils.isEmpty(tag)) {
                        TextView textView = new BirthPackageStrokedTextView(context, tag);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Each tag gets a 7dp right margin, which spaces the tags within the row.
                        layoutParams.rightMargin = ScreenUtils.dp2px(context, 7);
                        textView.setLayoutParams(layoutParams);
                        tagContainer.addView(textView);
                    }
                }
            }
            setAddState(packageItem.isAdd);
            if (!TextUtils.isEmpty(packageItem.desc)) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(packageItem.desc);
            } else {
                descriptionView.setVisibility(View.GONE);
                descriptionView.setText("");
            }

            // With no description, the title container gets bottom padding so the row keeps some
            // space below it; with a description the padding is removed.
            if (descriptionView.getVisibility() == View.GONE) {
                titleContainer.setPadding(0, 0, 0, padding);
            } else {
                titleContainer.setPadding(0, 0, 0, 0);
            }
        }

        public void setBottomLineVisible(boolean visible) {
            if (bottomLine != null) {
                bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Sets both the button text and its selected state from the add flag, so the label and the
         * selected look change together.
         */
        public void setAddState(boolean isAdd) {
            if (isAdd) {
                addButton.setText(getString(R.string.str_pgnt_add_already));
                addButton.setSelected(true);
            } else {
                addButton.setText(getString(R.string.str_lit_submit));
                addButton.setSelected(false);
            }
        }
    }

    /**
     * Holder for blank divider rows; it only keeps the top line, which the adapter hides on bind.
     */
    static class DividerHolder extends BaseRecyclerHolder {
        private View topLine;

        public DividerHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line);
        }
    }


    /**
     * Pull to refresh resets the cursor and asks for the first page. It does not show the progress
     * view, so the current list stays visible until the response replaces it.
     */
    @Override
    public void onDoRefresh(RefreshableView v) {
        startId = null;
        startIndex = 0;
        listId = null;

        requestId = BTEngine.singleton().getPregnantMgr().requestAllBirthPackageList(babyId, null, 0, null, false);
    }

    /**
     * Request code 1 marks the adding case in onActivityResult.
     */
    private void openAddActivity() {
        Intent intent = new Intent(this, PgntBirthPackageAddingActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("is_edit", false);
        startActivityForResult(intent, 1);
    }

    /**
     * Request code 2 marks the editing case. The title, package id and baby id are passed with
     * is_edit true.
     */
    private void openEditActivity(PgntBirthPackageItem item) {
        if (item == null) {
            return;
        }
        Intent intent = new Intent(this, PgntBirthPackageAddingActivity.class);
        intent.putExtra("title", item.title);
        intent.putExtra("birth_package_id", item.pkgId);
        intent.putExtra("bid", babyId);
        intent.putExtra("is_edit", true);
        startActivityForResult(intent, 2);
    }

    /**
     * The header row opens the adding screen; content rows open the editing screen only when their
     * type is 1. Other rows ignore clicks.
     */
    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (items == null || holder == null) {
            return;
        }
        BaseItem item = items.get(position);
        if (item == null) {
            return;
        }

        int type = item.itemType;
        if (type == TYPE_HEAD) {
            openAddActivity();
        } else if (type == TYPE_CONTENT) {
            PgntBirthPackageItem pkgItem = (PgntBirthPackageItem) item;
            if (pkgItem.type == 1) {
                openEditActivity(pkgItem);
            }
        }

    }

    /**
     * Fetches the next page with the saved cursor; a null startIndex is sent as 0, and true marks
     * the response for appendPackages.
     */
    @Override
    public void onBTMore() {
        requestId = BTEngine.singleton().getPregnantMgr().requestAllBirthPackageList(babyId, startId, startIndex == null ? 0 : startIndex, listId, true);
    }

    @Override
    public void onUpMore() {

    }

    /**
     * Sends an add request for a package that is not yet added. It returns without a request when
     * baby data is missing, the baby right is 2, the row is no longer in the list, or the
     * package's add flag is null.
     */
    private void toggleAddPackage(PgntBirthPackageItem item) {
        if (babyData == null) {
            return;
        }
        if (Utils.getBabyRight(babyData) == 2) {
            return;
        }

        if (item == null) {
            return;
        }
        if (items == null || !items.contains(item)) {
            return;
        }
        ChildbirthPackage pkg = item.getChildbirthPackage();
        if (pkg == null) {
            return;
        }
        if (pkg.getIsAdd() == null) {
            return;
        }
        // Only the id, the baby and the flipped add flag are sent. For example, an isAdd of 0
        // becomes 1 and anything else becomes 0.
        ChildbirthPackage isAddPkg = new ChildbirthPackage();
        isAddPkg.setPkgId(pkg.getPkgId());
        isAddPkg.setBid(babyId);
        if (pkg.getIsAdd() == 1) {
            isAddPkg.setIsAdd(0);
        } else {
            isAddPkg.setIsAdd(1);
        }


        showWaitDialog();

        // The wait dialog is closed by the operate handler, on success or on error.
        BTEngine.singleton().getPregnantMgr().requestOperateBirthPackage(isAddPkg, babyId, item.pkgId, !item.isAdd, item.isCheck);
    }

    /**
     * Asks for confirmation before removing an added package; the request is built up front with
     * isAdd 0 and sent only when the first dialog entry is picked.
     */
    private void cancelAddPackage(final PgntBirthPackageItem item) {
        if (babyData == null) {
            return;
        }


        if (item == null) {
            return;
        }
        if (items == null || !items.contains(item)) {
            return;
        }
        ChildbirthPackage pkg = item.getChildbirthPackage();
        if (pkg == null) {
            return;
        }
        if (pkg.getIsAdd() == null) {
            return;
        }
        final ChildbirthPackage isAddPkg = new ChildbirthPackage();
        isAddPkg.setPkgId(pkg.getPkgId());
        isAddPkg.setBid(babyId);
        isAddPkg.setIsAdd(0);

        BTDialog.showListDialog(this, R.string.birth_package_cancel, getResources().getStringArray(R.array.birth_package_cancel_adding), true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                // Any other entry, or dismissing the dialog, sends nothing, so the row keeps its
                // added state.
                if (index == 0) {
                    showWaitDialog();

                    BTEngine.singleton().getPregnantMgr().requestOperateBirthPackage(isAddPkg, babyId, item.pkgId, !item.isAdd, item.isCheck);
                }

            }
        });
    }

    /**
     * Applies changes from the adding/editing screen to the local rows at once for quick feedback,
     * then reloads the first page, which rebuilds the rows from the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edit result: status 1 removes the package row, status 0 updates it in place. Both are
        // recorded in editedPackages for the caller.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                if (items == null) {
                    return;
                }
                ChildbirthPackage pkg = (ChildbirthPackage) data.getSerializableExtra("birth_package_data");
                // A result without a status is not applied to the rows, but the reload below still
                // runs.
                if (pkg != null && pkg.getStatus() != null) {
                    long pkgId;
                    if (pkg.getPkgId() == null) {
                        pkgId = 0;
                    } else {
                        pkgId = pkg.getPkgId();
                    }
                    // A missing package id reads as 0, and no row matches it.
                    if (pkgId != 0) {
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).itemType == TYPE_CONTENT) {
                                if (!(items.get(i) instanceof PgntBirthPackageItem)) {
                                    continue;
                                }
                                PgntBirthPackageItem pgntBirthPackageItem = (PgntBirthPackageItem) items.get(i);
                                if (pgntBirthPackageItem == null) {
                                    continue;
                                }
                                if (pgntBirthPackageItem.pkgId == pkgId) {

                                    // 删除包
                                    if (pkg.getStatus() == 1) {
                                        // A deleted package is also dropped from addedPackages by
                                        // id, so the caller is not told it was added.
                                        items.remove(pgntBirthPackageItem);
                                        if (editedPackages == null) {
                                            editedPackages = new ArrayList<>();
                                        }
                                        editedPackages.add(pkg);
                                        if (addedPackages != null && !addedPackages.isEmpty()) {
                                            for (int i1 = 0; i1 < addedPackages.size(); i1++) {
                                                ChildbirthPackage childbirthPackage = addedPackages.get(i1);
                                                if (childbirthPackage == null || childbirthPackage.getPkgId() == null) {
                                                    continue;
                                                }
                                                if (pkgId == childbirthPackage.getPkgId()) {
                                                    addedPackages.remove(childbirthPackage);
                                                    break;
                                                }
                                            }
                                        }
                                    } else if (pkg.getStatus() == 0) {
                                        // Status 0 updates the row from the returned package while
                                        // it stays in place.
                                        if (editedPackages == null) {
                                            editedPackages = new ArrayList<>();
                                        }
                                        editedPackages.add(pkg);
                                        pgntBirthPackageItem.update(pkg);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // The reload runs whenever the edit screen returned OK with data and rows exist,
                // and it resets the cursor so the list starts from the first page.
                startId = null;
                startIndex = 0;
                listId = null;

                requestId = BTEngine.singleton().getPregnantMgr().requestAllBirthPackageList(babyId, null, 0, null, false);
            }
        } else if (requestCode == 1) {
            // Add result: the new package is inserted before the first content row, so it appears
            // right after the header and dividers. With no content rows yet, nothing is inserted
            // locally and only the reload shows it.
            if (resultCode == RESULT_OK && data != null) {
                ChildbirthPackage pkg = (ChildbirthPackage) data.getSerializableExtra("birth_package_data");
                if (pkg != null && items != null) {
                    BaseItem item;
                    for (int i = 0; i < items.size(); i++) {
                        item = items.get(i);
                        if (item == null) {
                            continue;
                        }
                        if (item.itemType == TYPE_CONTENT) {
                            PgntBirthPackageItem pgntBirthPackageItem = new PgntBirthPackageItem(TYPE_CONTENT, pkg);
                            items.add(i, pgntBirthPackageItem);
                            break;
                        }
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // As with edits, a fresh first-page load follows so the list matches the server,
                // using the same cursor reset as refresh.
                startId = null;
                startIndex = 0;
                listId = null;

                requestId = BTEngine.singleton().getPregnantMgr().requestAllBirthPackageList(babyId, null, 0, null, false);
            }
        }
    }
}
