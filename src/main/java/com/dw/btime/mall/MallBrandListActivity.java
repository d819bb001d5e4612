/*
 * Shows mall brands two per row in a list that pulls to refresh and loads more pages, and opens a
 * brand's area list when one is tapped. onCreate wires the title bar, refresh view, go-to-top
 * button and list, then asks BTEngine's mall manager for the first page. A BrandListReceiver is
 * registered for the brand-list message. Pages become MallDoubleBrandItem rows, either rebuilt
 * into mItems by updateList or appended by setBrandItems. Thumbnails load only for visible rows
 * once scrolling stops; each photo's loadState and loadTag track the load, and applyBrandThumb
 * draws finished bitmaps into the row view.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dw.btime.dto.file.FileData;
import com.bravero.webser.mall.api.MallFamousBrand;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImageLoader;
import com.dw.btime.mall.view.MallDoubleBrandItem;
import com.dw.btime.mall.view.MallFamousBrandItem;
import com.dw.btime.mall.view.MallFamousBrandItemView;
import com.dw.btime.mall.view.MallFamousBrandItemView.OnBrandClickListener;
import com.dw.btime.mall.view.MommyBuyRefreshableView;
import com.dw.btime.mall.view.MommyBuyRefreshableView.RefreshListener;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.MD5Digest;
import com.dw.btime.view.Common.Item;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import unnamed.BrandListBackListener;
import unnamed.GotoTopClickListener;
import unnamed.BrandListReceiver;
import unnamed.BrandImageLoadCallback;
import unnamed.BrandListAdapter;

public class MallBrandListActivity extends MallRecommBaseListActivity implements OnBrandClickListener, RefreshListener{
    /**
     * Created on the first data bind and then reused, so later changes only notify it; it is
     * dropped in onDestroy.
     */
    private BrandListAdapter adapter = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setContentView(R.layout.mall_product_list_layout);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.top_bar_bg));
        titleBar.setTitle(title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new BrandListBackListener(MallBrandListActivity.this));

        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mMommyUpdateBar = (MommyBuyRefreshableView) findViewById(R.id.refresh_root);
        mMommyUpdateBar.setRefreshListener(this);

        mGotoTopLayout = (RelativeLayout) findViewById(R.id.goto_top_layout);
        mGotoTopBtn = (ImageButton) findViewById(R.id.goto_top_btn);
        mGotoTopBtn.setOnClickListener(new GotoTopClickListener(this));

        mListView = (ListView) findViewById(R.id.content_list);
        mListView.setOnScrollListener(this);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        mListView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.mall_product_item_space));

        // Sets the initial state before the first request. Offset 0 with true is the same call
        // onDoRefresh makes, while paging passes false.
        setState(1, false, true);
        BTEngine.singleton().getMallMgr().refreshBrandList(0, true);
    }
    /**
     * Static bridge so the back listener, which is given this activity, can reach the private
     * exit.
     */
    public static void finishActivity(MallBrandListActivity activity){
        activity.exit();
    }
    private void exit() {
        finish();
    }
    @Override
    public void onRegisterMessageReceiver() {
        // The receiver is given this activity as its target for the brand-list result.
        registerMessageReceiver("/mall/brand/list/get", new BrandListReceiver(this));
    }
    /**
     * Static bridge to the private setBrandItems for appending a page; isMore decides whether
     * mMoreItem is put back at the end.
     */
    public static void bindBrandList(MallBrandListActivity activity, List<MallFamousBrand> ls, boolean isMore) {
        activity.setBrandItems(ls, isMore);
    }
    /**
     * Appends a page to mItems as two-per-row items, while updateList rebuilds the whole list. It
     * first drops the last type-1 item so the marker can be re-added after the new rows. It
     * changes ls itself by removing the first brand when that brand fills an open right slot.
     */
    private void setBrandItems(List<MallFamousBrand> ls, boolean isMore) {
        if(mItems == null){
            mItems = new ArrayList<>();
        }else{
            // Scans from the end and removes only the last type-1 item found.
            if (mItems != null && mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    Item item = mItems.get(i);
                    if (item != null && item.type == 1) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(ls != null){
            if(!ls.isEmpty()) {
                //补齐上次只有左侧的item
                Item lastItem = mItems.get(mItems.size() - 1);
                if (lastItem != null && lastItem.type == 0) {
                    MallDoubleBrandItem dItem = (MallDoubleBrandItem) lastItem;
                    if (dItem.brandItem2 == null) {
                        MallFamousBrand brand = ls.remove(0);
                        if (brand != null) {
                            MallFamousBrandItem item = new MallFamousBrandItem(brand, 0);
                            dItem.brandItem2 = item;
                        }
                    }
                }
                //填充左侧
                int posI = mItems.size();
                // Even indices each start a new row holding the left brand; odd indices are
                // skipped here and placed by the next loop.
                for (int i = 0; i < ls.size(); i++) {
                    if (i % 2 > 0) {
                        continue;
                    }
                    MallFamousBrand brand = ls.get(i);
                    if (brand != null) {
                        MallDoubleBrandItem item = new MallDoubleBrandItem(0);
                        MallFamousBrandItem brandItem = new MallFamousBrandItem(brand, 0);
                        item.brandItem1 = brandItem;
                        mItems.add(item);
                    }
                }
                //填充右侧
                for (int i = 0; i < ls.size(); i++) {
                    if (i % 2 > 0) {
                        MallFamousBrand brand = ls.get(i);
                        if (brand != null) {
                            // Odd index i joins row i/2 + posI. With posI 3 and four brands, ls[0]
                            // and ls[2] started rows 3 and 4, so ls[1] goes to row 3 and ls[3] to
                            // row 4.
                            int pos = i / 2 + posI;
                            // The bounds check keeps an index from running past the end when fewer
                            // rows were created than expected, for example after a null left brand
                            // was skipped.
                            if (pos >= 0 && pos < mItems.size()) {
                                MallDoubleBrandItem doubleBrand = (MallDoubleBrandItem) mItems.get(pos);
                                if (doubleBrand != null) {
                                    MallFamousBrandItem brandItem = new MallFamousBrandItem(brand, 0);
                                    doubleBrand.brandItem2 = brandItem;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (isMore) {
            mItems.add(mMoreItem);
        }
        // Loads still waiting are cancelled before the adapter is given the changed rows.
        stopImageLoad();
        if(adapter == null) {
            adapter = new BrandListAdapter(MallBrandListActivity.this, this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Rebuilds the list from the manager's cached brands and shows the empty view when no row
     * results. Pairing works as in setBrandItems with posI 0. For 5 brands, indices 0, 2 and 4
     * make rows 0 to 2, and 1 and 3 fill the right side of rows 0 and 1, so row 2 stays single.
     */
    @Override
    public void updateList() {
        List<MallFamousBrand> ls = BTEngine.singleton().getMallMgr().getMallBrandList();
        List<Item> tList = new ArrayList<>();
        if(ls != null) {
            boolean isMore = false;
            // A list of at least 20 brands counts as having more pages, so the marker is added; a
            // shorter list gets none.
            if(ls.size() >= 20){
                isMore = true;
            }
            int i = 0;
            for(i = 0; i < ls.size(); i++) {
                if(i%2 > 0) {
                    continue;
                }
                MallFamousBrand brand = ls.get(i);
                if(brand != null) {
                    MallDoubleBrandItem item = new MallDoubleBrandItem(0);
                    MallFamousBrandItem brandItem = new MallFamousBrandItem(brand, 0);
                    item.brandItem1 = brandItem;
                    tList.add(item);
                }
            }

            for(i = 0; i < ls.size(); i++) {
                if(i%2 > 0) {
                    MallFamousBrand brand = ls.get(i);
                    if(brand != null){
                        int pos = i/2;
                        if(pos >= 0 && pos < tList.size()){
                            MallDoubleBrandItem doubleBrand = (MallDoubleBrandItem) tList.get(pos);
                            if(doubleBrand != null) {
                                MallFamousBrandItem brandItem = new MallFamousBrandItem(brand, 0);
                                doubleBrand.brandItem2 = brandItem;
                            }
                        }
                    }
                }
            }
            // The marker is added only when at least one row exists, so an empty result stays
            // empty and shows the empty view.
            if(isMore && tList.size() > 0){
                tList.add(mMoreItem);
            }
        }

        // Cancels loads for the old rows before mItems is replaced.
        stopImageLoad();
        mItems = tList;
        if(adapter == null){
            adapter = new BrandListAdapter(MallBrandListActivity.this, this);
            mListView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
        if(mItems != null && !mItems.isEmpty()){
            setEmptyVisible(false, false);
        }else {
            setEmptyVisible(true, false);
        }
    }
    @Override
    protected void startImageLoad() {
        if(mListView == null || mItems == null){
            return;
        }else {
            int first = mListView.getFirstVisiblePosition();
            int lastId = mListView.getChildCount();
            int headerNum = mListView.getHeaderViewsCount();
            ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
            for(int i = 0; i < mItems.size(); i++){
                Item item = mItems.get(i);
                if(item != null) {
                    if(item.type == 0) {
                        MallDoubleBrandItem doubleBrand = (MallDoubleBrandItem) item;
                        if (i >= first - headerNum && i < first - headerNum + lastId) {
                            if (doubleBrand.brandItem1 != null) {
                                // State 1 marks a load already waiting for its callback, so it is
                                // not started twice.
                                if (doubleBrand.brandItem1.photo.loadState != 1) {
                                    loadImage(doubleBrand.brandItem1);
                                }
                            }
                            if (doubleBrand.brandItem2 != null) {
                                if (doubleBrand.brandItem2.photo.loadState != 1) {
                                    loadImage(doubleBrand.brandItem2);
                                }
                            }
                            continue;
                        }
                        // For off-screen rows, a waiting load is reset only if the loader confirms
                        // the cancel. Any other state, including a finished bitmap, drops to 0, so
                        // the image is requested again when the row comes back.
                        if (doubleBrand.brandItem1 != null) {
                            if (doubleBrand.brandItem1.photo.loadState == 1) {
                                if (imageLoader.loadCancel(doubleBrand.brandItem1.photo.loadTag)) {
                                    doubleBrand.brandItem1.photo.loadState = 0;
                                    doubleBrand.brandItem1.photo.loadTag = null;
                                }
                            } else {
                                doubleBrand.brandItem1.photo.loadState = 0;
                                doubleBrand.brandItem1.photo.loadTag = null;
                            }
                        }
                        if (doubleBrand.brandItem2 != null) {
                            if (doubleBrand.brandItem2.photo.loadState == 1) {
                                if (imageLoader.loadCancel(doubleBrand.brandItem2.photo.loadTag)) {
                                    doubleBrand.brandItem2.photo.loadState = 0;
                                    doubleBrand.brandItem2.photo.loadTag = null;
                                }
                            } else {
                                doubleBrand.brandItem2.photo.loadState = 0;
                                doubleBrand.brandItem2.photo.loadTag = null;
                            }
                        }
                    }
                }
            }
        }
    }
    @Override
    protected void stopImageLoad() {
        if(mItems == null){
            return;
        }else {
            ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
            for(int i = 0; i < mItems.size(); i++){
                Item item = mItems.get(i);
                if(item != null) {
                    if(item.type == 0) {
                        MallDoubleBrandItem doubleBrand = (MallDoubleBrandItem) item;
                        if (doubleBrand.brandItem1 != null) {
                            if (doubleBrand.brandItem1.photo.loadState == 1) {
                                if (imageLoader.loadCancel(doubleBrand.brandItem1.photo.loadTag)) {
                                    doubleBrand.brandItem1.photo.loadState = 0;
                                    doubleBrand.brandItem1.photo.loadTag = null;
                                }
                            } else {
                                doubleBrand.brandItem1.photo.loadTag = null;
                            }
                        }
                        if (doubleBrand.brandItem2 != null) {
                            if (doubleBrand.brandItem2.photo.loadState == 1) {
                                if (imageLoader.loadCancel(doubleBrand.brandItem2.photo.loadTag)) {
                                    doubleBrand.brandItem2.photo.loadState = 0;
                                    doubleBrand.brandItem2.photo.loadTag = null;
                                }
                            } else {
                                doubleBrand.brandItem2.photo.loadTag = null;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Starts or completes a thumbnail load for one brand and returns a bitmap only when the image
     * loader has it at once. loadState becomes 2 for an immediate bitmap and 1 when a callback
     * will bring it later. The JSON-parse and empty-file-name exits leave the state unchanged, so
     * a later startImageLoad tries again.
     */
    public Bitmap loadImage(MallFamousBrandItem brandItem) {
        Bitmap bitmap = null;
        if (brandItem != null) {
            long brandid = brandItem.brandid;
            String fileName = null;
            String url = null;
            if (TextUtils.isEmpty(brandItem.url)) {
                // With no URL, the item is marked waiting and given a null bitmap at once, which
                // applyBrandThumb records as state 3.
                brandItem.photo.loadState = 1;
                applyBrandThumb(brandid, 0, null);
                return null;
            }
            String largerFile = null;
            int largerSize = 0;
            long fid = 0;
            // Creates the cache directory if needed before a cache path inside it is passed to the
            // loader.
            File f = new File(Config.getMallGoodCachePath());
            if (!f.exists()) {
                f.mkdirs();
            }
            // Plain web URLs are cached under an MD5 of brand id plus URL, so a new URL for the
            // same brand gets a new file. If hashing fails, the brand id alone names the file.
            if(brandItem.url.contains("http")) {
                url = brandItem.url;
                String tag = null;
                try {
                    MD5Digest md = new MD5Digest();
                    tag = md.md5crypt(brandItem.brandid + brandItem.url);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if(TextUtils.isEmpty(tag)) {
                    fileName = Config.getMallGoodCachePath() + File.separator + brandItem.brandid + ".jpg";
                } else {
                    fileName = Config.getMallGoodCachePath() + File.separator + tag + ".jpg";
                }
            } else {
                // Otherwise the url field holds JSON for a FileData; if it does not parse, no load
                // starts.
                Gson gson = GsonUtil.createGson();
                FileData data = null;
                try{
                    data = gson.fromJson(brandItem.url, FileData.class);
                }catch (Exception e){

                }
                if (data == null) {
                    return null;
                }
                if(data.getFid() != null){
                    fid = data.getFid();
                }
                String[] info;
                // The helper returns the download URL, the cache file name and a tag. When the tag
                // is "larger", entries 4 and 5 give a larger file and its size, which are passed
                // on to the loader.
                info = ImageUrlUtil.getFillImageUrl(data, brandItem.photo.displayWidth, brandItem.photo.displayHeight);
                if (info != null) {
                    url = info[0];
                    fileName = info[1];
                    String largerTag = info[2];
                    if("larger".equals(largerTag)){
                        largerFile = info[4];
                        largerSize = Integer.parseInt(info[5]);
                    }
                }
            }
            if (!TextUtils.isEmpty(fileName)) {
                // The callback is also stored as loadTag, the handle that startImageLoad and
                // stopImageLoad pass to loadCancel.
                BrandImageLoadCallback callback = new BrandImageLoadCallback(this, brandid);
                brandItem.photo.loadTag = callback;
                ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
                bitmap = imageLoader.getBitmapFitIn(fileName, url, largerFile, largerSize, fid, callback, callback);
                if (bitmap != null) {
                    brandItem.photo.loadState = 2;
                    return bitmap;
                } else {
                    brandItem.photo.loadState = 1;
                    return bitmap;
                }
            }
        }
        return null;
    }
    /**
     * Static bridge for the image callback to deliver a bitmap, which may be null, for a brand id.
     */
    public static void onBrandImageLoaded(MallBrandListActivity activity, long brandid, int sampleSize, Bitmap bitmap) {
        activity.applyBrandThumb(brandid, sampleSize, bitmap);
    }
    /*
     * sampleSize参数没有使用
     */
    private void applyBrandThumb(long brandid, int sampleSize, Bitmap bitmap) {
        // Callbacks that arrive after destroy, or before the list and rows exist, are ignored.
        if(mDestroy || mItems == null || mListView == null){
            return;
        }
        for(int i = 0; i < mItems.size(); i++){
            Item item = mItems.get(i);
            if(item != null) {
                if(item.type == 0) {
                    MallDoubleBrandItem doubleBrand = (MallDoubleBrandItem) item;
                    if(doubleBrand.brandItem1 != null && doubleBrand.brandItem1.brandid == brandid) {
                        if (doubleBrand.brandItem1.photo.loadState == 1) {
                            int first = mListView.getFirstVisiblePosition();
                            int lastId = mListView.getChildCount();
                            int headerNum = mListView.getHeaderViewsCount();
                            doubleBrand.brandItem1.photo.loadTag = null;
                            if (bitmap != null) {
                                doubleBrand.brandItem1.photo.loadState = 2;
                                View view;
                                if (i < first - headerNum || i >= first - headerNum + lastId) {
                                    return;
                                } else {
                                    view = mListView.getChildAt(i - first + headerNum);
                                    if(!(view instanceof MallFamousBrandItemView)) {
                                        return;
                                    }
                                }
                                try {
                                    MallFamousBrandItemView brandView;
                                    brandView = (MallFamousBrandItemView)view;
                                    brandView.setLeftThumb(bitmap);
                                } catch (ClassCastException e) {
                                }
                            } else {
                                doubleBrand.brandItem1.photo.loadState = 3;
                            }
                        }
                        return;
                    } if(doubleBrand.brandItem2 != null && doubleBrand.brandItem2.brandid == brandid){
                        if (doubleBrand.brandItem2.photo.loadState == 1) {
                            int first = mListView.getFirstVisiblePosition();
                            int lastId = mListView.getChildCount();
                            int headerNum = mListView.getHeaderViewsCount();
                            doubleBrand.brandItem2.photo.loadTag = null;
                            if (bitmap != null) {
                                doubleBrand.brandItem2.photo.loadState = 2;
                                View view;
                                if (i < first - headerNum || i >= first - headerNum + lastId) {
                                    return;
                                } else {
                                    view = mListView.getChildAt(i - first + headerNum);
                                    if(!(view instanceof MallFamousBrandItemView)) {
                                        return;
                                    }
                                }
                                try {
                                    MallFamousBrandItemView brandView;
                                    brandView = (MallFamousBrandItemView)view;
                                    brandView.setRightThumb(bitmap);
                                } catch (ClassCastException e) {
                                }
                            } else {
                                doubleBrand.brandItem2.photo.loadState = 3;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Images load only when scrolling settles, and mIsScroll also tells onResume whether to
        // load.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                startImageLoad();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            default:
                break;
        }
    }
    @Override
    public void onScroll(AbsListView listView, int firstItem, int visibleCount, int count) {
        super.onScroll(listView, firstItem, visibleCount,  count);
        if ((firstItem + visibleCount == count) && mState == 0) {
            List<Item> ls = mItems;
            if (ls != null && ls.size() > 0) {
                Item item = ls.get(ls.size() - 1);
                if (item.type == 1) {
                    List<MallFamousBrand> brands = BTEngine.singleton().getMallMgr().getMallBrandList();
                    int lastId = 0;
                    if(brands != null) {
                        lastId = brands.size();
                    }
                    refreshMoreBrands(lastId);
                }
            }
        }
    }
    private void refreshMoreBrands(long lastId) {
        // Checks mState again and sets state 3 before the request. The returned id is kept in
        // mMoreRequestId.
        if (mState == 0) {
            setState(3, false, false);
            mMoreRequestId = BTEngine.singleton().getMallMgr().refreshBrandList(lastId, false);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // Skips loading while a scroll is under way, because the idle event starts the load
        // instead.
        if(!mIsScroll){
            startImageLoad();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        BTEngine.singleton().getMallMgr().clearBrandCache();
        if(adapter != null){
            adapter = null;
        }
    }
    @Override
    public void onDoRefresh(MommyBuyRefreshableView view) {
        // Pull-to-refresh reloads from offset 0 only when mState is 0; otherwise the gesture sends
        // no request.
        if (mState == 0) {
            BTEngine.singleton().getMallMgr().refreshBrandList(0, true);
            setState(2, true, false);
        }
    }
    @Override
    public void onBrand(int brandid, String macName) {
        // Opens the area list for the tapped brand, passing the brand id and using its name as the
        // title.
        Intent intent = new Intent(MallBrandListActivity.this, MallAreaListActivity.class);
        intent.putExtra("mall_brand_id", brandid);
        intent.putExtra("title", macName);
        startActivity(intent);
    }
}
