/*
 * Shows a baby's first-time entries as a list of cards. The list is built from the activity
 * manager's cached first-time list and padded with default placeholder entries, whose set depends
 * on whether the baby counts as pregnancy. Messages from the engine's looper drive updates: list
 * replies, new, updated and deleted activities either patch mItems in place or trigger a full
 * rebuild through loadItems. insertDividers then separates entries with divider rows before
 * ItemAdapter renders each row by its item type. Tapping a placeholder stores its first-time id
 * and name in ftId and ftName and opens gallery import; AddPhotoHelper callbacks read those fields
 * later when starting AddBabyRecorder, so the tap must come before the callback. While paused,
 * changes only set pendingRefresh, and onResume rebuilds the list once.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.bravero.webser.activity.api.ActivityListRes;
import com.dw.btime.dto.activity.FirstTimeData;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.FTListItem;
import com.dw.btime.view.FTListItemView;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.btime.view.RefreshableView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own AddPhotoHelper result listener, and relies on the list base class for mItems,
 * mListView, mState, mEmpty, mUpdateBar and setState.
 */
public class FirstTimeActivity extends BTListBaseActivity implements AddPhotoHelper.OnHelperResultListener{
	/**
	 * Values stored in FTListItem.subType. The TYPE_NULL variants mark entries without an
	 * activity, and tapping them starts media import. VIDEO, PHOTO, AUDIO and DES come from
	 * getSubType, and tapping them opens the comment page.
	 */
	public static final int TYPE_NULL = 0;
    public static final int TYPE_NULL_MOM = 1;
    public static final int TYPE_NULL_SWIM = 2;
    public static final int TYPE_NULL_BIRTH = 4;
	public static final int TYPE_VIDEO = 5;
	public static final int TYPE_PHOTO = 6;
	public static final int TYPE_AUDIO = 7;
	public static final int TYPE_DES = 8;
	public static final int TYPE_NULL_PGNT_MOVE = 9;
	public static final int TYPE_NULL_PGNT_SICK = 10;
	public static final int TYPE_NULL_PGNT_CHECK = 11;
	/**
	 * First-time ids compared with the id parsed from an activity's type-7 item. Each pairs with
	 * one placeholder subtype: mom, swim and birth for a normal baby, and move, check and sick for
	 * pregnancy.
	 */
	public static final long FT_MOM = 3L;
	public static final long FT_SWIM = 17L;
	public static final long FT_BIRTH = 10L;
	public static final long FT_PGNT_SICK = 103L;
	public static final long FT_PGNT_CHECK = 105L;
	public static final long FT_PGNT_MOVE= 109L;

    /**
     * birthday is passed to every row's setInfo, and edcTime is copied onto every entry built or
     * touched here.
     */
    private Date birthday;
    private Date edcTime;
    /**
     * Created lazily by the first loadItems or applyActivityList that sets it on mListView; later
     * calls only notify it.
     */
    private ItemAdapter adapter;
    private AddPhotoHelper photoHelper;
    private long babyId = 0;
    private BabyData baby = null;
    private boolean paused = false;
    /**
     * Set instead of redrawing while paused; onResume consumes it with a single full loadItems.
     */
    private boolean pendingRefresh = false;
    /**
     * Set after an OK result from the recorder (21) or the comment page (29), so exitActivity
     * reports RESULT_OK to its caller.
     */
    private boolean hasChanged = false;
    /**
     * Id returned by requestMoreFirstTimeList. It stays zero until the first load-more, and a
     * /acti/get reply counts as this screen's page only when its requestId matches a nonzero value
     * here.
     */
    private long requestId = 0;
    /**
     * One shared row of type 2. It is appended at the end when more entries exist on the cloud,
     * and applyActivityList removes it before appending a page.
     */
    private FTListItem moreItem = new FTListItem(2);
    /**
     * Id and name chosen by the last placeholder tap, read when import results start
     * AddBabyRecorder. A negative id or an empty name leaves the matching extra out of the intent.
     */
    private long ftId = -1;
    private String ftName;
	private boolean isPregnancy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false, this);

        // A missing or unknown baby id finishes the screen before any view is set up, so every
        // later method can use baby without a null check.
        babyId = getIntent().getLongExtra("bid", 0);
        baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if(baby == null){
            finish();
            return;
        }
		if (Utils.isPregnancy(baby)){
			isPregnancy = true;
		} else {
			isPregnancy = false;
		}
        birthday = baby.getBirthday();
        edcTime = baby.getEdcTime();
        // Only rights values 0 and 1 get the add button; the same check gates placeholder imports
        // in handleItemClick and photo imports in openRecorder.
        int babyRight = Utils.getBabyRight(baby);

        setContentView(R.layout.first_time);
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
		if (isPregnancy) {
			titleBar.setTitle(R.string.str_title_bar_title_preg_first_time);
		}else{
			titleBar.setTitle(R.string.str_title_bar_title_first_time);
		}
        TextView backTv = (TextView)titleBar.setLeftTool(1);
        backTv.setTextColor(getResources().getColor(R.color.G4));
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitActivity();
            }
        });
		// Double-tapping the title scrolls the list back to its first row.
		titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
			@Override
			public void onDoubleClickTitle(View titleView) {
				if (mListView != null) {
					BTViewUtils.moveListViewToTop(mListView);
				}
			}
		});
        if(babyRight == 0 || babyRight == 1) {
            Button addTv = (Button)titleBar.setRightTool(3);
            addTv.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
            titleBar.setOnAddListener(new TitleBar.OnAddListener() {
                @Override
                public void onAdd(View v) {
					FtListActivity.open(FirstTimeActivity.this, babyId, 0L, -1L, true, true, 227);
                }
            });
        }

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView)findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mUpdateBar.setRefreshViewBg(getResources().getColor(R.color.bg));
        TextView emptyText = (TextView)mEmpty.findViewById(R.id.tv_empty_prompt);
        emptyText.setText(R.string.str_first_time_empty);

        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));

        // getItem returns null for positions outside mItems, such as the footer, so only
        // FTListItem rows reach handleItemClick; dividers and the more row fail the instanceof
        // check.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (adapter == null) {
                    return;
                }
                Object item = adapter.getItem(arg2);
                if (item instanceof FTListItem) {
                    handleItemClick((FTListItem) item);
                }
            }
        });
        // A cached list is shown right away; an empty cache shows the loading state instead. In
        // both cases a cloud refresh is requested, and its successful /acti/get reply, which
        // carries no matching requestId, rebuilds the list through loadItems.
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        List<Activity> list = mgr.getFirstTimeList(babyId);
        if(list == null || list.isEmpty()){
            setState(1, false, true, true);
            mgr.refreshFirstTimeList(babyId);
        }else{
            setState(0, false, false, true);
            loadItems();
            mgr.refreshFirstTimeList(babyId);
        }
        // The footer is added after setAdapter may already have run in loadItems; it is a spacer
        // only.
        addListFooter();
    }

    /**
     * Placeholder subtypes start media import tagged with their first-time id and name. Every
     * other subtype opens the comment page for the entry's activity.
     */
    private void handleItemClick(FTListItem item){
        if(item == null){
            return;
        }
		switch (item.subType) {
			case TYPE_NULL:
			case TYPE_NULL_MOM:
			case TYPE_NULL_SWIM:
			case TYPE_NULL_BIRTH: {
				// A fixed index into the name array is chosen per subtype. TYPE_NULL, which
				// /acti/del/single gives to a cleared entry, keeps index and id at -1, so its name
				// stays empty and its import carries no first-time extras. The bounds check also
				// yields an empty name if the array is shorter than the index.
				int num = -1;
				long id = -1;
				if (item.subType == TYPE_NULL_MOM) {
					num = 5;
					id = FT_MOM;
				} else if (item.subType == TYPE_NULL_SWIM) {
					num = 22;
					id = FT_SWIM;
				} else if (item.subType == TYPE_NULL_BIRTH) {
					num = 32;
					id = FT_BIRTH;
				}
				String[] typeName = getResources().getStringArray(R.array.addnew_first_time_name);
				String name = "";
				if (num >= 0 && num < typeName.length) {
					name = typeName[num];
				}
				// Without rights 0 or 1 the tap does nothing. ftId and ftName are written only
				// right before the import, so the import callbacks pair with this tap and not an
				// earlier one.
				int babyRight = Utils.getBabyRight(baby);
				if (babyRight == 1 || babyRight == 0) {
					ftId = id;
					ftName = name;
					importPhotoVideo();
				}
			}
			break;
			case TYPE_NULL_PGNT_MOVE:
			case TYPE_NULL_PGNT_CHECK:
			case TYPE_NULL_PGNT_SICK: {
				// Same scheme as above, but indexes point into the pregnancy name array.
				int index = -1;
				long id = -1;
				if (item.subType == TYPE_NULL_PGNT_CHECK) {
					index = 4;
					id = FT_PGNT_CHECK;
				} else if (item.subType == TYPE_NULL_PGNT_MOVE) {
					index = 8;
					id = FT_PGNT_MOVE;
				} else if (item.subType == TYPE_NULL_PGNT_SICK) {
					index = 2;
					id = FT_PGNT_SICK;
				}
				String[] typeName = getResources().getStringArray(R.array.addnew_first_time_name_preg);
				String name = "";
				if (index >= 0 && index < typeName.length) {
					name = typeName[index];
				}
				int babyRight = Utils.getBabyRight(baby);
				if (babyRight == 1 || babyRight == 0) {
					ftId = id;
					ftName = name;
					importPhotoVideo();
				}
			}
			break;
			default:
				// Entries backed by an activity open the comment page; openComment returns without
				// action when the activity is null.
				openComment(item.activity);
				break;
		}
    }

    @Override
    public void onSelectPhoto(String filePath, long fileDate, boolean clip) {

    }

    @Override
    public void onEditPhoto(String filePath, String oriFilePath) {

    }

    @Override
    public void onEditVideo(String cacheFile, int extra1, int extra2, long fileDate, int extra3, String extra4) {

    }

    /**
     * Forwards a captured or clipped video to AddBabyRecorder with result code 21, tagged with the
     * stored first-time id and name when they are set. An empty file name does nothing. The same
     * path fills both filename and ori_filename, and the trim positions and scroll position are
     * passed through unchanged.
     */
    @Override
    public void onCaptureVideo(String fileName, final Uri uri, int width, int height,
                               long fileDate, int startPos, int endPos, int clipType,
                               int videoType, int videoStartPos, int videoEndPos,
                               int position) {
        if (!TextUtils.isEmpty(fileName)) {
            Intent recorderIntent = new Intent(this, AddBabyRecorder.class);
            recorderIntent.putExtra("bid", babyId);
            recorderIntent.putExtra("filename", fileName);
            recorderIntent.putExtra("ori_filename", fileName);
            recorderIntent.putExtra("uri", uri);
            recorderIntent.putExtra("width", width);
            recorderIntent.putExtra("height", height);
            recorderIntent.putExtra("filedate", fileDate);
            recorderIntent.putExtra("action_type", 1);
            recorderIntent.putExtra("from_first_time", true);
            recorderIntent.putExtra("video_mode", videoType);
            recorderIntent.putExtra("video_start_pos", startPos);
            recorderIntent.putExtra("video_end_pos", endPos);
            recorderIntent.putExtra("video_left_trim", videoStartPos);
            recorderIntent.putExtra("video_right_trim", videoEndPos);
            recorderIntent.putExtra("scroll_pos", position);
            if(ftId >= 0){
                recorderIntent.putExtra("extra_ft_id", ftId);
            }
            if(!TextUtils.isEmpty(ftName)){
                recorderIntent.putExtra("extra_ft_name", ftName);
            }
            recorderIntent.putExtra("extra_ft_selected", true);
            startActivityForResult(recorderIntent, 21);
        }
    }

    @Override
    public void onSelectPhotoList(ArrayList<String> fileList, long[] fileDates, int[] widths,
                                  int[] heights, boolean clip, int qualityType) {
        openRecorder(ftId, ftName, fileList, fileDates, qualityType);
    }

    @Override
    public void onSelectVideoList(ArrayList<String> fileList, long[] fileDates,
                                  int[] widths, int[] heights, long[] durations) {
        // Only the first selected video is used. Each value is read in its own try, so a missing
        // list or array leaves just that value at null or 0 while the others still load, and all
        // of them then go to clipVideo.
        String lastFile = null;
        int width = 0;
        int height = 0;
        try {
            lastFile = fileList.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            width = widths[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            height = heights[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (photoHelper != null) {
            photoHelper.clipVideo(lastFile, width, height, 0, 0, -1, -1, 0, true);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        if(mState == 0) {
            BTEngine.singleton().getActivityMgr().refreshFirstTimeList(babyId);
            setState(2, true, false, true);
        }
    }

    /**
     * Opens the gallery import through the helper, then records the baby id in the static
     * LocalGalleryRecord fields and logs an add-record event. Nothing happens if the helper is
     * gone.
     */
    private void importPhotoVideo() {
        if (photoHelper != null) {
            photoHelper.importMediaFromGallery(20,
                    babyId, true, true, true, true);
            LocalGalleryRecord.enter = true;
            LocalGalleryRecord.id = babyId;
            LocalGalleryRecord.type = 1;
            logAddRecord("Photo_Video");
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // A broadcast refresh always rebuilds the whole list from the manager's cache.
        registerMessageReceiver("refresh_ft_activity_list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                loadItems();
            }
        });
        registerMessageReceiver("/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Every /acti/get reply, success or failure, first returns the state to 0, which
                // re-enables pull-to-refresh and load-more.
                setState(0, false, false, true);
                Bundle bundle = msg.getData();
                int rid = bundle.getInt("requestId", 0);
                // Example: after loadMore stores id 7, a reply with requestId 7 appends its page.
                // A reply with 0 or any other id only triggers loadItems from the cache.
                boolean isReq = requestId != 0 && requestId == rid;
                if(isMessageOK(msg)){
                    List<Activity> list = ((ActivityListRes)msg.obj).getList();
                    boolean hasMore = false;
                    if(isReq) {
                        // A full page means more may follow. With count 20, a page of 20 keeps the
                        // more row, while a page of 19 drops it.
                        int count = bundle.getInt("count", 0);
                        if(list != null && list.size() >= count){
                            hasMore = true;
                        }
                    }
                    if(isReq) {
                        applyActivityList(list, hasMore);
                    }else{
                        loadItems();
                    }
                }else{
                    // On failure with nothing shown, the empty view appears. With rows already
                    // present, a failed load-more reply only removes the more row.
                    if(mItems == null || mItems.isEmpty()){
                        setEmptyVisible(true);
                    }else{
                        if(isReq){
                            applyActivityList(null, false);
                        }
                    }
                }
            }
        });
        // Successful uploads replace the local entry with the server copy; errors show only while
        // the screen is in the foreground.
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(isMessageOK(msg)){
                    Bundle data = msg.getData();
                    long localActId = data.getLong("lactid", 0L);
                    long actId = data.getLong("actid", 0L);
                    addNewActivity(localActId, actId);
                }else if(isMessageError(msg)){
                    if(!paused){
                        CommonUI.showError(FirstTimeActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Refreshes the matching entry from the manager's copy; errors show only while not paused.
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(isMessageOK(msg)){
                    Bundle data = msg.getData();
                    long actId = data.getLong("actid", 0L);
                    updateActivity(actId);
                }else if(isMessageError(msg)){
                    if(!paused){
                        CommonUI.showError(FirstTimeActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Finds the entry with this actId and turns it back into an empty TYPE_NULL entry in place
        // instead of removing the row. The scan stops at the first match, and when paused the
        // redraw is deferred to onResume.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(isMessageOK(msg)){
                    Bundle data = msg.getData();
                    long actId = data.getLong("actid", 0L);
                    if(mItems != null){
                        for(int i = 0; i < mItems.size(); i++){
                            BaseItem c = mItems.get(i);
                            if(c != null && c.itemType == 0){
                                FTListItem listItem = (FTListItem)c;
                                listItem.edcTime = edcTime;
                                if(listItem.activity != null && listItem.activity.actId == actId){
                                    listItem.activity = null;
                                    listItem.subType = TYPE_NULL;
                                    if(paused){
                                        pendingRefresh = true;
                                        return;
                                    }
                                    if(adapter != null){
                                        adapter.notifyDataSetChanged();
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }else if(!paused){
                    CommonUI.showError(FirstTimeActivity.this, msg.arg1);
                }
            }
        });
    }

    /**
     * Builds the row's tag image from the first-time data's big icon. A value containing "http" is
     * used as a URL; anything else is stored as gsonData for the loader. Empty icon data leaves
     * avatarItem as it was.
     */
    private void loadAvatar(ActiListItem item){
        if(item != null) {
            if (item.firstTimeData != null && !TextUtils.isEmpty(item.firstTimeData.getBigIconData())) {
                item.avatarItem = new FileItem(item.itemType, 0, 1, item.key);
                if(item.firstTimeData.getBigIconData().contains("http")){
                    item.avatarItem.url = item.firstTimeData.getBigIconData();
                }else {
                    item.avatarItem.gsonData = item.firstTimeData.getBigIconData();
                }
            }
        }
    }

    /**
     * Replaces the matching entry's ActiListItem with a fresh one built from the manager's copy,
     * keeping the row's key so the same row is redrawn. The method returns at once if the manager
     * does not know actId, and only the first match is updated.
     */
    private void updateActivity(long actId){
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        Activity activity = mgr.findActivity(babyId, actId);
        if(activity == null){
            return;
        }
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem c = mItems.get(i);
                if(c != null && c.itemType == 0) {
                    FTListItem listItem = (FTListItem)c;
                    listItem.edcTime = edcTime;
                    if(listItem.activity != null && listItem.activity.actId == actId) {
                        listItem.activity = new ActiListItem(this, baby, activity, 0);
                        listItem.activity.updateKey(listItem.key);
                        loadAvatar(listItem.activity);
                        if(paused){
                            pendingRefresh = true;
                            return;
                        }
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Swaps a locally created activity for its uploaded version. The row is found by localActId
     * among activities still in a local state, then refilled from the manager's copy stored under
     * actId. It returns early if that copy is missing.
     */
    private void addNewActivity(long localActId, long actId){
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        Activity activity = mgr.findActivity(babyId, actId);
        if(activity == null){
            return;
        }
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem c = mItems.get(i);
                if(c != null && c.itemType == 0) {
                    FTListItem listItem = (FTListItem)c;
                    listItem.edcTime = edcTime;
                    if (listItem.activity != null && ActivityMgr.isLocal(listItem.activity.actState) && listItem.activity.actId == localActId) {
                        ActiListItem item = new ActiListItem(this, baby, activity, 0);
                        // keep the local cached files for the uploaded activity
                        if (listItem.activity.fileItemList != null && listItem.activity.fileItemList.size() > 0) {
                            // Files pair by index: only positions present in both lists take over
                            // the local cachedFile, with loadState reset to 0 and loadTag cleared
                            // so the loader treats the file as new.
                            FileItem dest = null;
                            for (int j = 0; j < listItem.activity.fileItemList.size(); j++) {
                                dest = null;
                                if (item.fileItemList != null && j < item.fileItemList.size()) {
                                    dest = item.fileItemList.get(j);
                                }
                                if (dest != null) {
                                    FileItem src = listItem.activity.fileItemList.get(j);
                                    if (src != null) {
                                        dest.cachedFile = src.cachedFile;
                                        dest.loadState = 0;
                                        dest.loadTag = null;
                                    }
                                }
                            }
                        }
                        listItem.activity = item;
                        listItem.activity.updateKey(listItem.key);
                        loadAvatar(listItem.activity);
                        mItems.set(i, listItem);
                        // When paused, the scroll to the row is skipped too; onResume only
                        // rebuilds the list.
                        if(paused){
                            pendingRefresh = true;
                            return;
                        }
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        if(i >= 0){
                            mListView.setSelection(i);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Appends one page from a load-more reply. It removes the last more row, appends one entry per
     * non-null activity, re-adds the more row when hasMore is true, and then inserts dividers. A
     * null list only removes the more row, which is how a failed reply is handled. Unlike
     * loadItems, it adds no placeholders.
     */
    private void applyActivityList(List<Activity> list, boolean hasMore) {
        //remove old more item
        if(mItems != null){
            // The scan runs from the end and stops after the first type 2 row, since moreItem is
            // kept last.
            for(int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem c = mItems.get(i);
                if (c != null && c.itemType == 2) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        List<FTListItem> itemList = null;
        if(list != null && list.size() > 0){
            itemList = new ArrayList<FTListItem>();
            for(int i = 0; i < list.size(); i++){
                Activity activity = list.get(i);
                if(activity == null){
                    continue;
                }
                FTListItem listItem = new FTListItem(0);
                listItem.edcTime = edcTime;
                listItem.subType = getSubType(activity);
                listItem.activity = new ActiListItem(this, baby, activity, 0);
                listItem.activity.updateKey(listItem.key);
                loadAvatar(listItem.activity);
                itemList.add(listItem);
            }
        }
        if(itemList != null){
            if(mItems != null){
                mItems.addAll(itemList);
            }
        }
        if(hasMore && mItems != null){
            mItems.add(moreItem);
        }
        // Run after every append; rows that already have dividers between them get none, so only
        // the new boundaries are filled in.
        insertDividers();
        if(adapter == null) {
            adapter = new ItemAdapter(this);
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a transparent, non-selectable spacer below the last row, with its height taken from a
     * dimension resource.
     */
    private void addListFooter(){
        View footer = new ImageView(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.mall_layer_progress_width)));
        ((ImageView)footer).setImageDrawable(new ColorDrawable(0));
        ((ImageView)footer).setScaleType(ImageView.ScaleType.FIT_XY);
        mListView.addFooterView(footer, null, false);
    }

    /**
     * Marks the first entry row isFirst, clears it on the others, and puts a type 1 divider
     * between each pair of adjacent entry rows. Example: [A, B, C] becomes [A, div, B, div, C].
     * After an insert at i, i is bumped so the loop continues past the shifted entry. Rows already
     * separated by a divider, or followed by the more row, get no new divider.
     */
    private void insertDividers(){
        if (mItems == null || mItems.isEmpty()) return;
        boolean isFirstItemSet = false;
        for(int i = 0; i < mItems.size(); i++){
            BaseItem c = mItems.get(i);
            if(c.itemType != 0) {
                continue;
            }
            if(c instanceof FTListItem){
                if(!isFirstItemSet){
                    ((FTListItem) c).isFirst = true;
                    isFirstItemSet = true;
                }else{
                    ((FTListItem) c).isFirst = false;
                }
            }
            if(i > 0){
                if(mItems.get(i - 1).itemType == 0) {
                    mItems.add(i, new BaseItem(1));
                    i++;
                }
            }
        }
    }

    /**
     * Rebuilds mItems from scratch out of the manager's cached first-time list, so every in-place
     * edit is replaced by the cache's current content. The list object is reused when it exists,
     * because the adapter reads mItems directly.
     */
    private void loadItems(){
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        List<Activity> list = mgr.getFirstTimeList(babyId);
        boolean hasMore = mgr.hasMoreFirstTimeOnCloud(babyId);
        if(mItems == null){

            mItems = new ArrayList<BaseItem>();
        }else{

            mItems.clear();
        }

        if(list != null && list.size() > 0){
			boolean isMom = false;
			boolean isSwim = false;
			boolean isBirth = false;
			boolean isPgntSick = false;
			boolean isPgntCheck = false;
			boolean isPgntMove = false;
            //ft id
            long id = -1;
            ActivityItem activityItem;
            FirstTimeData ftData;
            Gson gson = GsonUtil.createGson();
            for(int i = 0; i < list.size(); i++){
                Activity activity = list.get(i);
                if(activity == null){
                    continue;
                }
                // id is reset for each activity, so an activity without a parsable type-7 item
                // keeps ftId -1 and later shows its tag image.
                id = -1;
                // The type-7 item holds JSON parsed into FirstTimeData. Its id marks which
                // defaults are already covered, and only the three ids of the current mode are
                // checked.
                activityItem = findItemByType(activity.getItemList(), 7);
                if(activityItem != null && !TextUtils.isEmpty(activityItem.getData())){
                    ftData = gson.fromJson(activityItem.getData(), FirstTimeData.class);
                    if (ftData != null && ftData.getFTid() != null) {
                        id =  ftData.getFTid();
						if (isPregnancy) {
							if (ftData.getFTid() == FT_PGNT_MOVE){
								isPgntMove = true;
							} else if (ftData.getFTid() == FT_PGNT_CHECK){
								isPgntCheck = true;
							} else if (ftData.getFTid() == FT_PGNT_SICK){
								isPgntSick = true;
							}
						} else {
							if (ftData.getFTid() == FT_MOM){
								isMom = true;
							} else if (ftData.getFTid() == FT_SWIM) {
								isSwim = true;
							} else if (ftData.getFTid() == FT_BIRTH) {
								isBirth = true;
							}
						}
                    }
                }
                FTListItem listItem = new FTListItem(0);
                listItem.ftId = id;
                listItem.edcTime = edcTime;
                listItem.subType = getSubType(activity);
                listItem.activity = new ActiListItem(this, baby, activity, 0);
                loadAvatar(listItem.activity);
                listItem.activity.updateKey(listItem.key);
                mItems.add(listItem);
            }
			// fill up to three entries with the default placeholders
			int count = 3 - list.size();
			if (isPregnancy) {
				if (count > 0 && !isPgntMove) {
					FTListItem listItem = new FTListItem(0);
					listItem.ftId = FT_PGNT_MOVE;
					listItem.edcTime = edcTime;
					listItem.subType = TYPE_NULL_PGNT_MOVE;
					mItems.add(listItem);
					count--;
				}
				if (count > 0 && !isPgntCheck) {
					FTListItem listItem = new FTListItem(0);
					listItem.edcTime = edcTime;
					listItem.ftId = FT_PGNT_CHECK;
					listItem.subType = TYPE_NULL_PGNT_CHECK;
					mItems.add(listItem);
					count--;
				}
				if (count > 0 && !isPgntSick) {
					FTListItem listItem = new FTListItem(0);
					listItem.edcTime = edcTime;
					listItem.ftId = FT_PGNT_SICK;
					listItem.subType = TYPE_NULL_PGNT_SICK;
					mItems.add(listItem);
				}
			} else {
				if (count > 0 && !isMom) {
					FTListItem listItem = new FTListItem(0);
					listItem.edcTime = edcTime;
					listItem.ftId = FT_MOM;
					listItem.subType = TYPE_NULL_MOM;
					mItems.add(listItem);
					count--;
				}
				if (count > 0 && !isSwim) {
					FTListItem listItem = new FTListItem(0);
					listItem.edcTime = edcTime;
					listItem.ftId = FT_SWIM;
					listItem.subType = TYPE_NULL_SWIM;
					mItems.add(listItem);
					count--;
				}
				if (count > 0 && !isBirth) {
					FTListItem listItem = new FTListItem(0);
					listItem.edcTime = edcTime;
					listItem.ftId = FT_BIRTH;
					listItem.subType = TYPE_NULL_BIRTH;
					mItems.add(listItem);
				}
			}
        } else {
			// With no cached activities, all three defaults of the current mode are shown.
			if (isPregnancy) {
				FTListItem listItem = new FTListItem(0);
				listItem.subType = TYPE_NULL_PGNT_MOVE;
				listItem.ftId = FT_PGNT_MOVE;
				listItem.edcTime = edcTime;
				mItems.add(listItem);
				listItem = new FTListItem(0);
				listItem.edcTime = edcTime;
				listItem.ftId = FT_PGNT_CHECK;
				listItem.subType = TYPE_NULL_PGNT_CHECK;
				mItems.add(listItem);
				listItem = new FTListItem(0);
				listItem.edcTime = edcTime;
				listItem.ftId = FT_PGNT_SICK;
				listItem.subType = TYPE_NULL_PGNT_SICK;
				mItems.add(listItem);
			} else {
				FTListItem listItem = new FTListItem(0);
				listItem.subType = TYPE_NULL_MOM;
				listItem.ftId = FT_MOM;
				listItem.edcTime = edcTime;
				mItems.add(listItem);
				listItem = new FTListItem(0);
				listItem.edcTime = edcTime;
				listItem.ftId = FT_SWIM;
				listItem.subType = TYPE_NULL_SWIM;
				mItems.add(listItem);
				listItem = new FTListItem(0);
				listItem.edcTime = edcTime;
				listItem.ftId = FT_BIRTH;
				listItem.subType = TYPE_NULL_BIRTH;
				mItems.add(listItem);
			}
		}
        // The more row is added only when the manager reports more entries on the cloud.
        // applyActivityList later removes it before appending the next page.
        if(mItems.size() > 0 && hasMore){
            mItems.add(moreItem);
        }
        insertDividers();
        if(adapter == null) {
            adapter = new ItemAdapter(this);
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        // Only an empty mItems shows the empty prompt; in every other case it is hidden.
        if(mItems == null || mItems.size() <= 0){
            showEmpty();
        }else{
            setEmptyVisible(false);
        }
    }

    /**
     * Picks the subtype by item type in priority order: any type 1 item gives VIDEO, otherwise
     * type 0 gives PHOTO, otherwise type 2 gives AUDIO, and anything else gives DES. A null
     * activity gives TYPE_NULL.
     */
    private int getSubType(Activity activity){
        if(activity == null){
            return TYPE_NULL;
        }
        List<ActivityItem> list = activity.getItemList();
        ActivityItem item = findItemByType(list, 1);
        if(item != null){
            return TYPE_VIDEO;
        }
        item = findItemByType(list, 0);
        if(item != null){
            return TYPE_PHOTO;
        }
        item = findItemByType(list, 2);
        if(item != null){
            return TYPE_AUDIO;
        }
        return TYPE_DES;
    }

    /**
     * Ignored unless mState is 0, so only one load-more runs until its /acti/get reply resets the
     * state. The stored id lets that reply be recognised as this screen's page.
     */
    private void loadMore(){
        if(mState != 0){
            return;
        }
        setState(3, false, false, true);
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        requestId = mgr.requestMoreFirstTimeList(babyId);
    }

    /**
     * Returns the first item whose type equals the given value. Null items and items with a null
     * type are skipped, and a null list returns null.
     */
    private ActivityItem findItemByType(List<ActivityItem> list, int type) {
        if(list != null){
            for(int i = 0 ; i<list.size(); i++ ){
                ActivityItem item = list.get(i);
                if(item != null && item.getType() != null && item.getType().intValue() == type){
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    protected void onBTMore() {
        loadMore();
    }

    @Override
    protected int getBTItemMoreType() {
        return 2;
    }

    /**
     * Runs the single rebuild deferred by message handlers and activity results while the screen
     * was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        AddPhotoHelper.mFrom = 1;
        if(pendingRefresh) {
            loadItems();
            pendingRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

	/**
	 * Back is handled on key up through exitActivity, so a changed list is reported to the caller
	 * the same way as with the title bar's back.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

    /**
     * Results other than RESULT_OK are dropped before the helper sees them. Codes 21 (recorder)
     * and 29 (comment page) mark the list as changed and rebuild it, either now or on resume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        if(requestCode == 21){
            hasChanged = true;
            if(paused){
                pendingRefresh = true;
            }else{
                loadItems();
            }
        }else if(requestCode == 29){
            hasChanged = true;
            if(paused){
                pendingRefresh = true;
            }else{
                loadItems();
            }
        }
    }

    /**
     * Reports RESULT_OK only after a recorder or comment result changed the list; otherwise the
     * result is left as it was.
     */
    private void exitActivity() {
        if(hasChanged){
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected String getBTCacheDirName() {
        return Config.getSnsFilePath();
    }

    /**
     * Releases the photo helper set up in onCreate; the null check covers a finish before the
     * helper existed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        if(adapter != null){
            adapter = null;
        }
    }

    /**
     * Changes visibility only when it actually differs from the requested state, and does nothing
     * when mEmpty is null.
     */
    private void setEmptyVisible(boolean visible){
        if(mEmpty != null){
            if(visible){
                if(mEmpty.getVisibility() == View.GONE || mEmpty.getVisibility() == View.INVISIBLE){
                    mEmpty.setVisibility(View.VISIBLE);
                }
            }else{
                if(mEmpty.getVisibility() == View.VISIBLE){
                    mEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showEmpty(){
        setEmptyVisible(true);
    }

    @Override
    public String getPageName() {
        return "Qbb_FirstTime";
    }

    /**
     * Starts AddBabyRecorder for the selected photos with action type 8 and result code 21, but
     * only for rights 0 or 1. Null lists, a negative ftId or an empty name leave their extras out,
     * while extra_ft_selected is always set.
     */
    private void openRecorder(long ftId, String ftName, ArrayList<String> fileList,
                              long[] fileDates, int qualityType) {
        int babyRight = Utils.getBabyRight(baby);
        if (babyRight == 0 || babyRight == 1) {
            Intent recorderIntent = new Intent(this, AddBabyRecorder.class);
            recorderIntent.putExtra("selected_quality_type", qualityType);
            recorderIntent.putExtra("bid", babyId);
            if (fileList != null) {
                recorderIntent.putStringArrayListExtra("filename", fileList);
            }
            if (fileDates != null) {
                recorderIntent.putExtra("filedate", fileDates);
            }
            if(ftId >= 0){
                recorderIntent.putExtra("extra_ft_id", ftId);
            }
            if(!TextUtils.isEmpty(ftName)){
                recorderIntent.putExtra("extra_ft_name", ftName);
            }
            recorderIntent.putExtra("extra_ft_selected", true);
            recorderIntent.putExtra("action_type", 8);
            startActivityForResult(recorderIntent, 21);
        }
    }

    /**
     * Opens the comment page for one activity with result code 29. The first file's cached path
     * and URL are passed when the activity has files; an OK result rebuilds the list.
     */
    private void openComment(ActiListItem item){
        if(item == null){
            return;
        }
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("actId", item.actId);
        if(item.fileItemList != null && !item.fileItemList.isEmpty()){
            FileItem fileItem = item.fileItemList.get(0);
            if(fileItem != null) {
                intent.putExtra("filename", fileItem.cachedFile);
                intent.putExtra("url", fileItem.url);
            }
        }
        startActivityForResult(intent, 29);
    }

    /**
     * Renders mItems directly, so every change to mItems must be followed by notifyDataSetChanged
     * or setAdapter, as the callers here do.
     */
    class ItemAdapter extends BaseAdapter{
        private Context context;

        ItemAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public int getViewTypeCount() {
            // One view type per itemType 0 to 2. getItemViewType returns itemType as it is, so
            // every row's itemType must stay in that range.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).itemType;
        }

        @Override
        public Object getItem(int i) {
            if(mItems == null || i < 0 || i >= mItems.size()){
                return null;
            }
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Only called for VIDEO rows, whose subType is set together with an activity. The first
         * file is drawn as a square of the card image size with fitType 2.
         */
        private void loadVideoImage(FTListItemView view, FTListItem item){
            if(view == null || item == null){
                return;
            }
            ActiListItem actiListItem = item.activity;
            FileItem fileItem = null;
            if(actiListItem.fileItemList != null && actiListItem.fileItemList.size() > 0){
                fileItem = actiListItem.fileItemList.get(0);
            }
            if(fileItem != null){
                fileItem.isVideo = true;
                fileItem.index = 0;
                int size = getResources().getDimensionPixelSize(R.dimen.first_time_item_card_img_width_height);
                fileItem.displayHeight = fileItem.displayWidth = size;
                fileItem.fitType = 2;
            }
            BTImageLoader.loadImage(FirstTimeActivity.this, fileItem, view);
        }

        /**
         * Same as loadVideoImage, but marks the first file as a photo.
         */
        private void loadPhotoImage(FTListItemView view, FTListItem item){
            if(view == null || item == null){
                return;
            }
            ActiListItem actiListItem = item.activity;
            FileItem fileItem = null;
            if(actiListItem.fileItemList != null && actiListItem.fileItemList.size() > 0){
                fileItem = actiListItem.fileItemList.get(0);
            }
            if(fileItem != null){
                fileItem.isVideo = false;
                fileItem.index = 0;
                int size = getResources().getDimensionPixelSize(R.dimen.first_time_item_card_img_width_height);
                fileItem.displayHeight = fileItem.displayWidth = size;
                fileItem.fitType = 2;
            }
            BTImageLoader.loadImage(FirstTimeActivity.this, fileItem, view);
        }

        /**
         * Draws the small tag icon from the activity's avatarItem in the icon target at tag size.
         * Rows whose ftId matches one of the six defaults return before loading, which includes
         * server entries parsed with those ids in loadItems.
         */
        private void loadTagImage(FTListItemView view, FTListItem item){
            if(view == null || item == null){
                return;
            }
            // default first-time entries have no tag image
            if (item.ftId == FT_PGNT_MOVE || item.ftId == FT_PGNT_CHECK || item.ftId == FT_PGNT_SICK
					|| item.ftId == FT_MOM || item.ftId == FT_SWIM
					|| item.ftId == FT_BIRTH) {
                return;
            }
            FileItem fileItem = null;
            if(item.activity != null){
                fileItem = item.activity.avatarItem;
            }
            if(fileItem != null){
                fileItem.isVideo = false;
                fileItem.index = 0;
                int size = getResources().getDimensionPixelSize(R.dimen.first_time_item_card_tag_width_height);
                fileItem.displayHeight = fileItem.displayWidth = size;
            }
            BTImageLoader.loadImage(FirstTimeActivity.this, fileItem, view.getIconTarget());
        }

        /**
         * Views are built only when convertView is null. Recycled views always come from the same
         * view type, so each branch can cast them; setCurBid therefore runs only once per created
         * row view.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            BaseItem item = (BaseItem)getItem(i);
            if(item == null){
                return null;
            }
            View v = convertView;
            if(v == null){
                if(item.itemType == 0){
                    // Row views are created in code; the divider gets a fixed width from a
                    // dimension resource, and the more row keeps its progress bar in a holder tag.
                    v = new FTListItemView(context);
                    ((FTListItemView) v).setCurBid(babyId);
                }else if(item.itemType == 1){
                    v = LayoutInflater.from(context).inflate(R.layout.view_first_time_divider, null);
                    v.setLayoutParams(new AbsListView.LayoutParams(
                            context.getResources().getDimensionPixelOffset(R.dimen.first_time_item_line_container_width),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }else {
                    v = LayoutInflater.from(context).inflate(R.layout.list_more, viewGroup, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                }
            }
            if(item.itemType == 0){
                FTListItem ftItem = (FTListItem)item;
                FTListItemView view = (FTListItemView)v;
                // setInfo fills every entry row. Only VIDEO and PHOTO rows load a card image;
                // every entry then tries its tag image, which default entries skip.
                view.setInfo(ftItem, birthday);
                if(ftItem.subType == TYPE_VIDEO){
                    loadVideoImage(view, ftItem);
                }else if(ftItem.subType == TYPE_PHOTO){
                    loadPhotoImage(view, ftItem);
                }
                loadTagImage(view, ftItem);
            }else if (item.itemType == 2) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder)v.getTag();
                if (holder != null) {
                    // The more row shows its progress bar while the base class's mIsGetMore is
                    // set.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return v;
        }
    }

	@Override
	public void onSelectCloudPhotos(List<String> urls, ArrayList<String> snList) {

	}

	@Override
	public void onSelectCloudVideo(String videoSN) {

	}

	/**
	 * Logs an Add_Record event under this page's name, with the given value wrapped as pregnancy
	 * ext info.
	 */
	private void logAddRecord(String ext) {
		AliAnalytics.logTimeLineV3(getPageName(), "Add_Record", null, AliAnalytics.getPregnantLogExtInfo(ext));
	}
}
