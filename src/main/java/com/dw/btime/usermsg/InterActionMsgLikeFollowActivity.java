/*
 * Shows the interaction messages of one group, chosen by the integer "type" extra: 1 for follows,
 * 0 for likes and 2 for content. onCreate reads that group's last-viewed id from Config and picks
 * the title. It then wires the list view and shows the list cached in MsgMgr. If the cache is
 * empty, it shows a loading state and requests the first page instead. A second request may follow
 * as a background refresh, and getPageName gives the analytics page name for the same group type.
 */
package com.dw.btime.usermsg;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.util.BTViewUtils;

import java.util.List;

public class InterActionMsgLikeFollowActivity extends InterActionMsgBaseActivity {
    private boolean backKeyPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "type" extra gives -1, which loads no last-viewed id, shows the generic title
        // and makes getPageName return null.
        mInterMsgGroupType = getIntent().getIntExtra("type", -1);
        Intent intent = getIntent();
        mUnReadCount = intent.getIntExtra("count", 0);
        // Each group keeps its own last-viewed id in Config; for any other type mOldLastViewId
        // keeps its prior value.
        Config config = BTEngine.singleton().getConfig();
        // group type: 1 = follow, 0 = like, 2 = content
        if (mInterMsgGroupType == 1) {
            mOldLastViewId = config.getMsgFollowLastViewId();
        } else if (mInterMsgGroupType == 0) {
            mOldLastViewId = config.getMsgLikeLastViewId();
        } else if (mInterMsgGroupType == 2) {
            mOldLastViewId = config.getMsgContentLastViewId();
        }
        setContentView(R.layout.list);
        TitleBar bar = (TitleBar)findViewById(R.id.title_bar);
        // Type 2 and any unknown type share the generic interaction title.
        if (mInterMsgGroupType == 1) {
            bar.setTitle(R.string.str_community_msg_geted_title_follow);
        } else if (mInterMsgGroupType == 0) {
            bar.setTitle(R.string.str_community_msg_geted_like);
        } else {
            bar.setTitle(R.string.str_interaction_msg_title);
        }
        bar.setBtLineVisible(false);
        bar.setLeftTool(1);
        bar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });
        bar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mListView = (ListView)findViewById(R.id.list);
        // A transparent selector removes the pressed highlight on rows.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The click position counts header views, so they are subtracted to give an index
                // into the message data.
                onListItemClick(position - mListView.getHeaderViewsCount());
            }
        });

        MsgMgr mgr = BTEngine.singleton().getMsgMgr();
        boolean needRefresh = false;
        List<UserMsg> latestList = mgr.getInteractionList(mInterMsgGroupType);
        // A cached list is shown at once; only an empty or null cache triggers the initial request
        // and marks needRefresh.
        if (latestList != null && !latestList.isEmpty()) {
            setState(0, false, false, true);
            updateList(latestList);
        } else {
            needRefresh = true;
            setState(1, true, false, true);
            mgr.requestInteractionList(0, mInterMsgGroupType, true, false);
        }

        final boolean isPgntDelete = BTEngine.singleton().getConfig().isCommunityCommentDelete();
        boolean isPgntCommentDelete = isPgntDelete && mInterMsgGroupType == 0;
        boolean isFdsCommentDelete = BTEngine.singleton().getImMgr().isRemoveCommunityFans() && mInterMsgGroupType == 1;
        // This runs only when the cached list was shown, so a group never gets two requests here.
        // It refreshes if there are unread messages, or the like group has the
        // community-comment-delete flag, or the follow group has the removed-fans flag, or the
        // last refresh is more than 600000 ms old. For example, a refresh 11 minutes ago gives
        // 660000 > 600000, so a request is sent.
        if (!needRefresh && (mUnReadCount > 0 || isPgntCommentDelete || isFdsCommentDelete || System.currentTimeMillis() -  mgr.getInteractionRefreshTime(mInterMsgGroupType) > 600000)) {
            mgr.requestInteractionList(0, mInterMsgGroupType, true, false);
        }
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Remembers that the back press began in this activity, so the matching key-up can be told
        // apart.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Finishes only when the key-down was seen here; a lone back key-up goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void addCommunityLogV3(String param, String msgContents) {
        // Logs under the current page name with a fixed "Follow" tag, and puts param in the second
        // slot of the ext info.
        AliAnalytics.logCommunityV3(getPageName(), "Follow", msgContents,
                AliAnalytics.getLogExtInfo(null, param, null, null, null, null, null, null));
    }

    @Override
    public String getPageName() {
        if (mInterMsgGroupType == 1) {
            return "Message_Interaction_Follow";
        } else if (mInterMsgGroupType == 0) {
            return "Message_Interaction_Like";
        } else if (mInterMsgGroupType == 2) {
            return "Message_Interaction";
        }
        return null;
    }
}
