/*
 * Community list page that loads a track list of one type through the community manager and
 * updates itself from broadcast replies. onCreate must run first: it stores the activity and type,
 * picks the cache id, registers the reply listener and sends the first request. Replies on
 * /community/user/track/get are filtered by type. A reply whose request id equals the stored
 * load-more id appends a page; any other reply reloads the whole list from the manager's cache.
 * Pull-to-refresh and load-more send a request only while the state is 0.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.dw.btime.dto.commons.cell.MItemData;
import com.bravero.webser.community.api.ItemDataListRes;
import com.dw.btime.BaseActivity;
import com.dw.btime.community.CommunityTrackActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.view.RefreshableView;

import java.util.List;

public class CommunityTrackListView extends CommunityBaseListView {
	private int trackType;
	private BTMessageLooper.OnMessageListener messageListener;
	
	public CommunityTrackListView(Context context) {
		super(context, null);
        mUpdateBar.setRefreshProgressView(null);
        mRefreshProgressView.setVisibility(GONE);
        mUpdateBar.setNeedRefreshTop(true);
	}
	
	public void onCreate(CommunityTrackActivity aActivity, int aType, int aContentSingleHeight) {
        mContentTvSingleHeight = aContentSingleHeight;
		trackType = aType;
		// Type 2 maps to cache id -1003 and type 1 to -1004; any other type leaves mCid unchanged.
		// updateList later reads the cached list by this id.
		if(trackType == 2){
			mCid = -1003L;
		}else if(trackType == 1){
			mCid = -1004L;
		}
        mDestroy = false;
        mPause = false;
        mActivity = aActivity;
        
        // The listener is registered before the first request is sent, so that request's reply
        // reaches it.
        onRegisterMessageReceiver(aActivity);
        
        setFollowBarVisible(false);

        CommunityMgr commMgr = BTEngine.singleton().getCommunityMgr();
        setState(1, false, true, refreshable());
        commMgr.requestTrackList(trackType, 0, true);
    }
	
    @Override
    protected void onRegisterMessageReceiver(BaseActivity activity) {
        super.onRegisterMessageReceiver(activity);
        messageListener = new BTMessageLooper.OnMessageListener() {
			@Override
			public void onMessage(Message msg) {
				final Bundle data = msg.getData();
				// Messages with no type default to -1 and are ignored, as are replies for other
				// track types.
				int type = data.getInt("type", -1);
				if(type == trackType){
					setState(0, false, false, refreshable());
					
			        int requestId = data.getInt("requestId", 0);
			        // mMoreRequestId 0 means no load-more is pending. Example: loadMore stored id
			        // 17, so a reply with requestId 17 is treated as an extra page.
			        boolean more = mMoreRequestId != 0 && mMoreRequestId == requestId;
			        if (BaseActivity.isMessageOK(msg)) {
			        	ItemDataListRes extra = (ItemDataListRes) msg.obj;
	                    List<MItemData> list = null;
	                    if (extra != null && extra.getDataList() != null) {
	                    	// A missing start id is stored as -1000, which stops further paging.
	                    	if(extra.getDataList().getStartId() != null){
	                    		mStartId = extra.getDataList().getStartId();
	                    	}else{
	                    		mStartId = -1000L;
	                    	}
	                        list = extra.getDataList().getList();
	                    }
	                    if (more) {
	                        // More pages are assumed only for a full page with a real cursor.
	                        // Example: 20 items with start id 5 give true; 12 items give false.
	                        boolean hasMore = list != null && list.size() >= 20 &&
	                        		mStartId != -1000L;
	                        onMoreList(list, hasMore);
	                    } else {
			                CommunityMgr commMgr = BTEngine.singleton().getCommunityMgr();
			                updateList(commMgr.getItemDataList(mCid), false);
	                    }
			        } else {
			            // On failure with nothing shown, the empty view appears; with items
			            // already shown, a failed load-more ends paging through onMoreList(null,
			            // false).
			            if (mItems == null || mItems.size() == 0) {
			                setEmptyVisible(true, true, null);
			            } else {
			                if (more) {
			                    onMoreList(null, false);
			                }
			            }
			        }
				}
			}
        };
        activity.registerMessageReceiver("/community/user/track/get", messageListener);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mActivity != null){
        	// The same listener object registered in onRegisterMessageReceiver is removed here.
        	mActivity.unregisterMessageReceiver(messageListener);
        }
    }
	
    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // Ignored unless the state is 0, so a refresh cannot overlap a load in progress.
        if (mState == 0) {
            CommunityMgr commMgr = BTEngine.singleton().getCommunityMgr();
            commMgr.requestTrackList(trackType, 0, true);
            setState(2, false, false, refreshable());
        }
    }

    @Override
    public void onBTMore() {
        loadMore();
    }

    private void loadMore() {
        if (mState == 0) {
            setState(3, false, false, refreshable());
            CommunityMgr commMgr = BTEngine.singleton().getCommunityMgr();
            // Pages from the cursor of the last reply; the returned id is what the reply handler
            // compares against to detect an extra page.
            mMoreRequestId = commMgr.requestTrackList(trackType, mStartId, false);
        }
    }

    /**
     * Unlike refresh and load-more, this sends a request regardless of the current state.
     */
    private void reloadList() {
        CommunityMgr commMgr = BTEngine.singleton().getCommunityMgr();

        setFollowBarVisible(false);
        setState(1, false, true, refreshable());
        commMgr.requestTrackList(trackType, 0, true);
    }

    public void refresh() {
        // Reloads only when the base class's mustRefresh check returns true.
        if (mustRefresh()) {
            reloadList();
        }
    }

	@Override
	public String getPageName() {
		return "Community_Track_List";
	}

	@Override
	protected boolean refreshable() {
		return true;
	}
}
