/*
 * Builds the photo-tab location list once: a header row, a "hide location" row and, when a place
 * is preset, that place as the selected row. Once ready, it waits 500 ms and resolves an address
 * from the stored coordinates. When that finishes, it appends the city row and, after another 500
 * ms, starts a nearby search. setValues must run before onTabSelected, because buildItems reads
 * the fields it stores.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.MyApplication;
import com.dw.btime.R;

import java.util.ArrayList;

public class LocationPhotoView extends LocationBaseView {
    /**
     * When false, buildItems shows the empty state and skips both the adapter and the address
     * lookup.
     */
    private boolean isReady = false;

    public LocationPhotoView(Context context) {
        super(context);
        mPhotoNotiRunnable = new Runnable() {
            @Override
            public void run() {
                // The city row is skipped only when the preset title already equals the city and
                // did not come from the current location; for example, title and city both
                // "Hangzhou" with isFromCurrent false adds nothing.
                if (mTitle == null || !mTitle.equals(mCity) || (mTitle.equals(mCity) && isFromCurrent)) {
                    if (mItems != null) {
                        LocationItem cityItem = new LocationItem(1);
                        cityItem.locType = 1;
                        cityItem.title = mCity;
                        mItems.add(cityItem);
                        notifyDataChanged();
                    }
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aroundSearch();
                    }
                }, 500);
            }
        };
    }

    public void setValues(String title, String address, String distance, double latitude, double longitude,
                          boolean isFromCurrent, boolean isReady, boolean isManual) {
        mTitle = title;
        mAddress = address;
        mDistance = distance;
        mLatitude = latitude;
        mLongitude = longitude;
        this.isFromCurrent = isFromCurrent;
        this.isReady = isReady;
        mIsManual = isManual;
    }

    @Override
    public void onTabSelected() {
        mIsPhotoTab = true;
        buildItems();
    }

    private void getLocaFromlatLong() {
        // If both coordinates are exactly zero, this method starts no lookup.
        if (mLatitude != 0 || mLongitude != 0) {
            mHaveMorePoi = true;
            getLocationAddress();
        }
    }

    private void buildItems() {
        // mItems stays non-null after the first call, even after the not-ready return, so later
        // tab selections do not rebuild the list.
        if (mItems == null) {
            mItems = new ArrayList<>();
            LocationItem item;
            item = new LocationItem(1);
            item.locType = 0;
            item.title = getResources().getString(R.string.str_hide_location);
            // The hide row is preselected when there is no preset title, but never in manual mode.
            if (TextUtils.isEmpty(mTitle)) {
                item.selected = true;
            }else{
                item.selected = false;
            }
            if (mIsManual){
                item.selected = false;
            }
            if (mItems != null) {
                mItems.add(item);
            }

            // The preset place is added as the selected row only when it did not come from the
            // current location and manual mode is off.
            if (!TextUtils.isEmpty(mTitle) && !isFromCurrent && !mIsManual) {
                LocationItem titleItem;
                titleItem = new LocationItem(1);
                titleItem.locType = 1;
                titleItem.title = mTitle;
                titleItem.address = mAddress;
                titleItem.distance = mDistance;
                titleItem.selected = true;
                if (mItems != null) {
                    mItems.add(titleItem);
                }
            }
            // The list holds at least the hide row at this point, so the type-2 header always goes
            // first.
            if (mItems.size() > 0) {
                item = new LocationItem(2);
                mItems.add(0, item);
            }

            if (!isReady) {
                setEmptyVisible(true);
                return;
            }
            mAdapter = new Adapter();
            mListView.setAdapter(mAdapter);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLocaFromlatLong();
                }
            }, 500);
        }
    }

    @Override
    protected void getLocationAddressDone(String address) {
        super.getLocationAddressDone(address);

        if (mPhotoNotiRunnable != null) {
            MyApplication.mHandler.post(mPhotoNotiRunnable);
        }
    }

}
