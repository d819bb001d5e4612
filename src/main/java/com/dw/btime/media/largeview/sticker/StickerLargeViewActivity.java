/*
 * Shows a swipeable pager of photos above a horizontal list of stickers; tapping a sticker places
 * it on the current photo. Pages come from the intent as StickerPhotoData objects, as plain URLs,
 * or both. Stickers come from BTStickerEngine using its current outId and type. A tapped sticker
 * whose file is not yet local starts a download. A "sticker_download_finish" local broadcast then
 * updates that list row. OK generates the photos, stores the list in the engine and returns
 * RESULT_OK, while Cancel, Back or deleting the last photo return RESULT_CANCELED.
 * currentPosition, addPage and pageScrolling are shared between the pager callbacks and the
 * sticker click handler. initDataV1 uses stickerListAdapter and descText, so it must run after
 * initViewsV1 has created them.
 */
package com.dw.btime.media.largeview.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTStickerEngine;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.ExtendedViewPager;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class StickerLargeViewActivity extends BaseActivity{
    private ExtendedViewPager photoPager;
    private TextView photoNumText;
    private View deleteView;
    private TextView descText;
    private RecyclerListView stickerListView;
    private PhotoAdapter photoAdapter;
    /**
     * The same list object is handed to PhotoAdapter, so removing an item here also removes it
     * from the adapter once it is notified.
     */
    private ArrayList<StickerPhotoData> photoDataList;
    private LinearLayoutManager stickerLayoutManager;
    private StickerListAdapter stickerListAdapter;
    private List<BaseItem> stickerItems;
    private boolean showDelete;
    /**
     * The page most recently made primary by the pager; sticker taps add to this page.
     */
    private StickerAddPage addPage;
    private BroadcastReceiver downloadReceiver;

    /**
     * Position in photoDataList of the visible page. It starts from the intent's "position" extra
     * and is updated by setPrimaryItem and onPageSelected.
     */
    private int currentPosition = 0;
    private ArrayList<String> urlList = null;
    /**
     * True while the pager is dragging or settling; sticker taps are not applied to a photo while
     * it is set.
     */
    private boolean pageScrolling = false;
    /**
     * Set on back key-down so that only a key-up that follows a key-down seen here closes the
     * screen.
     */
    private boolean backKeyPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        applyWindowFlags();
        super.onCreate(savedInstanceState);
        // Matches the broadcast's "id" extra against the sticker rows and clears the row's
        // downloading flag. A failure tip appears only if the row was marked as downloading by a
        // tap. The filename is written to the engine's original sticker data whether or not the
        // download succeeded.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // A missing extra gives 0, which matches only a row whose sid is 0.
                    long sid = intent.getLongExtra("id", 0);
                    boolean success = intent.getBooleanExtra("success", false);
                    String filename = intent.getStringExtra("filename");
                    if (stickerItems != null) {
                        int index = -1;
                        for (BaseItem item : stickerItems) {
                            if (item instanceof StickerListAdapter.StickerItem) {
                                if (((StickerListAdapter.StickerItem) item).sid == sid) {
                                    // Only the first row with this sid is handled, because the
                                    // loop breaks right after.
                                    index = stickerItems.indexOf(item);
                                    if (!success && ((StickerListAdapter.StickerItem) item).showDownload) {
                                        CommonUI.showTipInfo(StickerLargeViewActivity.this, R.string.sticer_download_error);
                                    }
                                    ((StickerListAdapter.StickerItem) item).showDownload = false;

                                    StickerData sticker = BTStickerEngine.getInstance().getOriginalStickerData(sid);
                                    if (sticker != null) {
                                        sticker.setLocalPath(filename);
                                    }
                                    break;
                                }
                            }
                        }
                        // index stays -1 when no row matched, so nothing is redrawn.
                        if (stickerListAdapter != null && index >= 0) {
                            stickerListAdapter.notifyItemChanged(index);
                        }
                    }
                }
            }
        };
        final IntentFilter downloadFilter = new IntentFilter("sticker_download_finish");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(downloadReceiver, downloadFilter);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if(intent == null){
            finish();
            return;
        }
        // Both extras may be present; URL pages are appended after the supplied photo data. For
        // example, 2 photo data items and 3 URLs give 5 pages, and "position" indexes that
        // combined list.
        urlList = intent.getStringArrayListExtra("gson_list");
        photoDataList = intent.getParcelableArrayListExtra("key_photo_data_list");
        currentPosition = intent.getIntExtra("position", 0);
        showDelete = intent.getBooleanExtra("key_show_delete",false);
        /*如果photoDataList数据为空就构建一个*/
        if(photoDataList == null){
            photoDataList = new ArrayList<>();
        }
        /*只传urlList模式，这种模式就构建photodata的过程放在内部处理*/
        if(urlList != null){
            for (String url : urlList){
                StickerPhotoData data = new StickerPhotoData();
                data.setOriginalFile(url);
                photoDataList.add(data);
            }
        }
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        photoPager = (ExtendedViewPager) findViewById(R.id.viewpager);
        photoPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpage_margin));
        // getFirstStickerData reports the engine's data for the first sticker row, or null if the
        // list is empty or its first item is not a sticker row. setPrimaryItem keeps addPage and
        // currentPosition in step with the page the pager treats as current.
        photoAdapter = new PhotoAdapter(this,photoDataList){
            @Override
            public StickerData getFirstStickerData() {
                if (stickerItems != null && !stickerItems.isEmpty()) {
                    BaseItem item = stickerItems.get(0);
                    if (item instanceof StickerListAdapter.StickerItem) {
                        long sid = ((StickerListAdapter.StickerItem) item).sid;
                        StickerData stickerData = BTStickerEngine.getInstance().getStickerData(sid);
                        return stickerData;
                    }
                }
                return null;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // The cast assumes every page object the adapter creates is a StickerAddPage.
                addPage = (StickerAddPage)object;
                currentPosition = position;
                updatePageNumber(position);
            }
        };

        if(photoPager != null){
            photoPager.setAdapter(photoAdapter);
            // Jumps straight to the requested page without animation.
            photoPager.setCurrentItem(currentPosition,false);
        }
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updatePageNumber(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state other than idle, including dragging and settling, counts as scrolling.
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    pageScrolling = false;
                }else{
                    pageScrolling = true;
                }
            }
        });
        photoNumText = (TextView) findViewById(R.id.thumb_num);
        deleteView = findViewById(R.id.img_sticker_large_view_delete);
        // The delete button appears only when the intent asked for it with "key_show_delete".
        if (showDelete) {
            BTViewUtils.setViewVisible(deleteView);
        } else {
            BTViewUtils.setViewGone(deleteView);
        }
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap when there is no list or the position falls outside it.
                if (null == photoDataList || currentPosition < 0 || currentPosition >= photoDataList.size()) {
                    return;
                }
                // Removes the page's data from the list shared with the adapter. The engine cache
                // entry is then deleted by that photo's index, and hasDelete records that
                // something was removed.
                StickerPhotoData data = photoDataList.remove(currentPosition);

                if (data != null) {
                    BTStickerEngine.getInstance().deleteStickerPhotoDataFromCache(data.getIndex());
                    BTStickerEngine.getInstance().hasDelete = true;
                }
                // The cached view for the removed position is dropped before notifyDataSetChanged,
                // so the pager does not reuse the deleted photo's view. currentPosition itself is
                // left for the next setPrimaryItem to correct.
                photoAdapter.removeViewCache(currentPosition);
                photoAdapter.notifyDataSetChanged();
                AliAnalytics.logCommunityV3(getPageName(), "Delete", null);
                // Deleting the only remaining photo closes the screen as a cancel.
                if (photoDataList.isEmpty()) {
                    exitWithCancel();
                }
            }

        });
        // Sets the page label once up front, before any pager callback has run.
        updatePageNumber(currentPosition);
        descText = (TextView) findViewById(R.id.tv_sticker_large_view_des);
        stickerListView = (RecyclerListView) findViewById(R.id.sticker_list_view);
        stickerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickerListView.setLayoutManager(stickerLayoutManager);
        stickerListAdapter = new StickerListAdapter(stickerListView) {
            @Override
            public void onStickerClick(long sid, int position) {
                /*居中显示点中的贴纸*/
                if (stickerLayoutManager != null && stickerListView != null) {
                    View view = stickerLayoutManager.findViewByPosition(position);
                    if (view != null) {
                        int focusLeft = view.getLeft();
                        // Scrolls the list so the tapped item sits in the middle. For example,
                        // with list width 1000, item width 100 and item left at 700: centerX = 500
                        // - 50 = 450, dx = 250, and after scrolling the item's left edge is at 450
                        // and its center at 500.
                        int centerX = stickerListView.getWidth() / 2 - view.getWidth() / 2;
                        int dx = focusLeft - centerX;
                        stickerListView.smoothScrollBy(dx, 0);
                    }
                }
                // The list still recenters during a swipe, but the sticker is not added, because
                // currentPosition and addPage may be about to change.
                if(pageScrolling){
                    return;
                }
                StickerData sticker = BTStickerEngine.getInstance().getStickerData(sid);
                if (sticker != null) {
                    AliAnalytics.logCommunityV3("Sticker_Editor",
                            "Click", sticker.getLogTrackInfo());
                }
                // A sticker is placed only when its local file exists; otherwise the else branch
                // starts a download.
                if (sticker != null && BTFileUtils.isFileExist(sticker.getLocalPath())) {
                    // Gives the engine's sticker object a fresh index from the shared counter
                    // before it is placed.
                    sticker = StickerData.buildSticker(sticker);
                    if(addPage != null && currentPosition >= 0 && currentPosition < photoDataList.size()){
                        StickerPhotoData photoData = photoDataList.get(currentPosition);
                        // Allows at most 5 stickers per photo: with 5 already on it, a sixth tap
                        // only shows the "full" tip.
                        if (photoData.getStickers() != null && photoData.getStickers().size() >= 5) {
                            CommonUI.showTipInfo(StickerLargeViewActivity.this, R.string.sticker_is_full);
                            return;
                        }
                        // A false return means the page cannot take a sticker yet; the photo data
                        // is updated and marked changed only when the page accepted it.
                        if(addPage.touchToAddSticker(sticker)){
                            photoData.addSticker(sticker);
                            photoData.setChanged(true);
                        }else{
                            CommonUI.showTipInfo(StickerLargeViewActivity.this, R.string.pic_is_loading);
                        }
                    }
                } else {
                    //estimate sticker show downloading
                    int i = 0;
                    // Reached when the sticker is unknown or its file is missing. An unknown
                    // sticker only gets the downloading tip below, without starting a download.
                    if (stickerItems != null && sticker != null) {
                        for (i = 0; i < stickerItems.size(); i++) {
                            BaseItem stickerItem = stickerItems.get(i);
                            if (stickerItem instanceof StickerListAdapter.StickerItem) {
                                if (((StickerListAdapter.StickerItem) stickerItem).sid == sid) {
                                    ((StickerListAdapter.StickerItem) stickerItem).showDownload = true;
                                    BTStickerEngine.getInstance().downloadSticker(BTStickerEngine.getInstance().getOriginalStickerData(sid));
                                    break;
                                }
                            }
                        }
                        // When no row matched, the loop ends with i equal to the list size, so
                        // nothing is redrawn.
                        if (stickerListAdapter != null && i < stickerItems.size()) {
                            stickerListAdapter.notifyItemChanged(i);
                        }
                    }
                    // Shown for every tap that did not place a sticker, including when the engine
                    // has no data for the sid.
                    CommonUI.showTipInfo(StickerLargeViewActivity.this, R.string.sticker_is_downloading);
                }
            }
        };
        findViewById(R.id.tv_sticker_large_view_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithCancel();
                AliAnalytics.logCommunityV3(getPageName(), "Cancel", null);
            }
        });
        findViewById(R.id.btn_sticker_large_view_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wait dialog stays up until generatePhotos reports completion.
                showBTWaittingDialog(false);
                BTStickerEngine.generatePhotos(photoDataList, new BTStickerEngine.OnGeneratePhotosFinishListener() {
                    @Override
                    public void onFinish() {
                        // The dialog, the engine save, the result and finish() all run inside a
                        // Runnable posted to MyApplication.mHandler rather than directly in
                        // onFinish.
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideBTWaittingDialog();
                                BTStickerEngine.getInstance().saveTempStickerPhotoDataList(photoDataList);
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                    }
                });
                AliAnalytics.logCommunityV3(getPageName(), "Make_sure", null);
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Builds one sticker row for each sticker the engine prepares for its current outId and
        // type; a null result leaves the list empty.
        stickerItems = new ArrayList<>();
        long outId = BTStickerEngine.getInstance().outId;
        int type = BTStickerEngine.getInstance().type;
        List<StickerData> datas = BTStickerEngine.getInstance().prepareStickers(outId, type);
        if (datas != null) {
            for (StickerData data : datas) {
                StickerListAdapter.StickerItem stickerItem = new StickerListAdapter.StickerItem(0, data);
                stickerItems.add(stickerItem);
            }
        }
        // stickerListAdapter is created in initViewsV1, so this method depends on that one running
        // first.
        stickerListAdapter.setItems(stickerItems);
        stickerListView.setAdapter(stickerListAdapter);
        descText.setText(BTEngine.singleton().getSpMgr().getStickerDescription(outId, type));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a "View" event for each sticker row currently on screen. The range check skips
        // logging when the layout manager reports no visible position (negative values) or a range
        // past the list.
        if (stickerItems != null && stickerLayoutManager != null) {
            int firstPosition =stickerLayoutManager.findFirstVisibleItemPosition();
            int lastPosition =stickerLayoutManager.findLastVisibleItemPosition();

            if(firstPosition >= 0 && firstPosition <= lastPosition && lastPosition < stickerItems.size()) {
                for (int i = firstPosition; i < lastPosition + 1; i++) {
                    BaseItem item = stickerItems.get(i);
                    if (item instanceof StickerListAdapter.StickerItem) {
                        AliAnalytics.logCommunityV3(getPageName(),
                                "View", ((StickerListAdapter.StickerItem) item).logTrackInfo);
                    }
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "Sticker_Editor";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and unregisters the receiver so late download broadcasts do not
        // touch this destroyed screen.
        if (photoPager != null) {
            photoPager.setAdapter(null);
            photoPager = null;
        }
        photoAdapter = null;
        if (downloadReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    private void applyWindowFlags() {
        try {
            // Any exception from setting the flag is swallowed, and the activity continues without
            // it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception ignore) {
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.sticker_large_view;
    }
    private void updatePageNumber(int pos) {
        if (null != photoNumText && pos >= 0) {
            // The label is 1-based: page position 0 of 3 pages passes 1 and 3 to str_photo_num_2.
            photoNumText.setText(getResources().getString(R.string.str_photo_num_2, pos + 1, getAdapterCount()));
        }
    }

    private void exitWithCancel(){
        setResult(Activity.RESULT_CANCELED);
        finish();
        // Replaces the default close animation with a fade-out.
        overridePendingTransition(0,R.anim.photo_gallery_fade_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key-up and closes through exitWithCancel, so Back returns
        // RESULT_CANCELED with the fade-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            exitWithCancel();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 256 is made non-cancelable every time it is prepared, so Back cannot dismiss it.
        if (id == 256) {
            dialog.setCancelable(false);
        }
    }

    @Override
    public void hideWaitDialog() {
        try {
            // dismissDialog throws IllegalArgumentException when dialog 256 was never shown; the
            // exception is caught and only printed.
            dismissDialog(256);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showWaitDialog() {
        try {
            showDialog(256);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {

    }

    protected int getAdapterCount() {
        if (photoAdapter != null) {
            return photoAdapter.getCount();
        }
        return 0;
    }

    @Nullable
    public static ArrayList<StickerPhotoData> convertUrlToPhotoData(ArrayList<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return null;
        }
        ArrayList<StickerPhotoData> result = new ArrayList<>(urls.size());
        for (String url : urls) {
            StickerPhotoData data = new StickerPhotoData();
            data.setOriginalFile(url);
            result.add(data);
        }
        return result;
    }

    public static Intent buildIntent(Context context, ArrayList<String> urls, int index) {
        return buildIntent(context, urls, index, false);
    }

    /**
     * Opens the screen in URL mode; initIntent builds the photo data from these URLs itself.
     */
    public static Intent buildIntent(Context context, ArrayList<String> urls, int index, boolean showDelete) {
        Intent intent = new Intent(context, StickerLargeViewActivity.class);
        intent.putStringArrayListExtra("gson_list", urls);
        intent.putExtra("position", index);
        intent.putExtra("key_show_delete", showDelete);
        return intent;
    }

    public static Intent buildIntentWithPhotoData(Context context, ArrayList<StickerPhotoData> datas, int index) {
        return buildIntentWithPhotoData(context, datas, index, false);
    }

    /**
     * Opens the screen with ready-made photo data, which initIntent uses directly as the page
     * list.
     */
    public static Intent buildIntentWithPhotoData(Context context, ArrayList<StickerPhotoData> datas, int index, boolean showDelete) {
        Intent intent = new Intent(context, StickerLargeViewActivity.class);
        intent.putParcelableArrayListExtra("key_photo_data_list", datas);
        intent.putExtra("position", index);
        intent.putExtra("key_show_delete", showDelete);
        return intent;
    }

}
