package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.dw.btime.BabyCreateActivity;
import com.dw.btime.Flurry;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntFmItemView;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.parenting.interfaces.OnParentingDisscussListener;
import com.dw.btime.parenting.interfaces.OnParentingFMPlayListener;
import com.dw.btime.parenting.interfaces.OnParentingTipListener;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.parenting.view.ParentingDailyNewsListItem;
import com.dw.btime.parenting.view.ParentingNoteHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardHolder;
import com.dw.btime.parentv3.interfaces.OnParentV3EmptyTaskListener;
import com.dw.btime.treasury.view.TreasuryArticleItem;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerListView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment implements
        PgntListNavItemView.onNavItemClickListener,
        OnParentingDisscussListener,
        OnParentingFMPlayListener,
        OnParentingTipListener,
        OnQbburlJumpListener,
        ParentingNoteHolder.OnNoteClickListener,
        ParentingNutritionCardHolder.OnLogListener,
        OnParentV3EmptyTaskListener {
    protected boolean mIsModuleSkip;
    protected long mCurBid;
    protected long mPregTime = 0;
    // Index in mItems of the ad banner whose visibility is tracked, or -1 when there is none.
    protected int mPosition = -1;
    private NavItemHolder navHolder;
    protected TipItem tipItem;
    protected LinearLayoutManager mLinearLayoutManager;
    public ParentingAdapter mParentingAdapter;
    protected RecyclerListView mRecyclerListView;
    private PgntFmItemView fmItemView;
    private boolean autoRefresh = true;

    // logTrackInfo is sent with the "Click_Switch" log when a baby is created.
    public static class TipItem extends BaseItem {
        public String logTrackInfo;
        public TipItem(int type) {
            super(type);
        }
    }

    static class TopLineHolder extends BaseRecyclerHolder {
        ImageView topLine;

        public TopLineHolder(View view) {
            super(view);
            topLine = (ImageView) view.findViewById(R.id.top_line);
        }
    }

    class NavItemHolder extends BaseRecyclerHolder {
        public PgntListNavItemView navItemView;
        public View divideView;
        public NavItemHolder(final View view) {
            super(view);
            navItemView = (PgntListNavItemView)view.findViewById(R.id.nav_item_view);
            divideView = view.findViewById(R.id.v_pgnt_head_divide);
        }
    };

    protected int getBeforeDays() {
        return BTDateUtils.getBeforeDays(mPregTime);
    }

    protected int getDateOffset() {
        return BTDateUtils.getDateOffset(mPregTime);
    }

    @Override
    public void onNavItemClick(String btUrl, final String logInfo) {
        // An empty url does nothing and logs nothing; a url that fails to parse still logs the
        // click.
        if (!TextUtils.isEmpty(btUrl)) {
            BTUrl url = BTUrl.parser(btUrl);
            if (url != null) {
                loadBTUrl(url, null, 1, getPageName());
            }
            addLog("Click", logInfo, null);
        }
    }

    protected void toPgntDiary() {
        Intent intent;
        if (isInTabHost()) {
            if (getPgntMainParent() != null) {
                // The tab-host call passes the same bid, frommsg=false and from_pregnant=true as
                // the intent extras below.
                getPgntMainParent().toTimeLine(mCurBid, false, true);
            }
        } else {
            intent = ActiListContainerActivity.buildActiIntent(getContext(), 1);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("frommsg", false);
            intent.putExtra("from_pregnant", true);
            startActivity(intent);
        }

        // The Flurry event is logged on both paths, even when there is no parent to navigate with.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Type", "timeline");
        Flurry.logEvent("Pgnt Click Nav Bar", map);
    }

    public void toBabyCreate(boolean needDialog, boolean isFromForceBirth) {
        if (isFromForceBirth) {
            addLog("Click", null, makeExtInfo("1"));
        }

        Context context = getContext();
        // getActivity() is tried when getContext() is null; if both are null nothing is launched,
        // but the force-birth log above has already been sent.
        if (context == null) {
            context = getActivity();
        }
        if (context == null)
            return;
        Intent intent = new Intent(context, BabyCreateActivity.class);
        intent.putExtra("bid", mCurBid);
        intent.putExtra("is_from_pgnt_main", true);
        intent.putExtra("pgnt_need_dialog", needDialog);
        intent.putExtra("is_from_force_birth", isFromForceBirth);
        if (getPgntMainParent() != null) {
            // When a parent exists it issues the request, so code 132 comes back through the
            // parent rather than through this fragment's own activity result.
            getPgntMainParent().startActivityForResult(intent, 132);
        } else {
            startActivityForResult(intent, 132);
        }
        babyCreateClicked = false;
        if (tipItem != null) {
            // The tip's track info goes with the switch log when a tip exists; otherwise the log
            // is sent without it.
            addLog("Click_Switch", tipItem.logTrackInfo, null);
        } else {
            addLog("Click_Switch", null, null);
        }
    }

    protected void toRecord(long cId, long customCareId, int dataLocaled) {
        Intent intent = new Intent(getContext(), PgntPrenatalCareAdd.class);
        intent.putExtra("bid", mCurBid);
        intent.putExtra("from_edit", true);
        intent.putExtra("pgnt_care_id", cId);
        intent.putExtra("pgnt_data_local", dataLocaled);
        intent.putExtra("pgnt_is_custom", customCareId == 0);
        startActivityForResult(intent, 130);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected boolean isPgntTab() {
        // Module skip makes this true whatever the parent reports.
        return ((getPgntMainParent() != null && getPgntMainParent().isPgntTab())) || mIsModuleSkip;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (refreshReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(refreshReceiver);
        }

        if (adClosedReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(adClosedReceiver);
        }

        // The adapter field is cleared only together with the list's adapter; with no list view it
        // stays set.
        if (mRecyclerListView != null) {
            mRecyclerListView.setAdapter(null);
            mParentingAdapter = null;
        }

        // mItems becomes null here; the message and result handlers all return early on a null
        // mItems, so they do nothing after this point.
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/idea/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long aid = bundle.getLong("key_aid", 0L);
                    long qid = bundle.getLong("key_qid", 0L);
                    if (isMessageOK(msg)) {
                        removeIdeaAnswer(qid, aid);
                    }
                }
            }
        });
        registerMessageReceiver("/parenting/card/item/status/changed", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    // Message.getData() always returns a Bundle, so no null check is needed; a
                    // missing "itemId" gives 0 and is skipped by the dnId check.
                    Bundle bundle = msg.getData();
                    long dnId = bundle.getLong("itemId", 0);
                    if (dnId > 0) {
                        markDailyNewsRead(dnId);
                    }
                }
            }
        });
        registerMessageReceiver("/idea/answer/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                // The key is an upload key for the idea manager, not an answer id; it is read
                // before the status check but used only on success.
                long tmpKey = data.getLong("idea_answer_id", 0L);
                if (isMessageOK(msg)) {
                    onIdeaAnswerAdded(tmpKey);
                }
            }
        });
    }

    private void removeIdeaAnswer(long qid, long aid) {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }

        boolean existes = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            // Items of type 32 are cast to IdeaQuestionItem; this relies on that type always
            // holding that class, as types 27, 5, 7, 6 and 9 do below.
            if (baseItem != null && baseItem.itemType == 32) {
                IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) baseItem;
                // Both qid and aid must match; only the first matching question loses its answer,
                // and missing keys default to 0.
                if (ideaQuestionItem.qid == qid && ideaQuestionItem.aid == aid) {
                    ideaQuestionItem.removeAnswer();
                    existes = true;
                    break;
                }
            }
        }
        if (existes && mParentingAdapter != null) {
            mParentingAdapter.notifyDataSetChanged();
        }
    }

    private void markDailyNewsRead(long dnId) {
        if (mItems == null) {
            return;
        }
        int position;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == 27) {
                ParentingDailyNewsListItem dailyNewsListItem = (ParentingDailyNewsListItem) baseItem;
                if (dailyNewsListItem.dnId == dnId) {
                    // Only the changed row is redrawn, not the whole list.
                    dailyNewsListItem.read = 1;
                    position = i;
                    if (mParentingAdapter != null) {
                        mParentingAdapter.notifyItemChanged(position);
                    }
                    break;
                }
            }
        }
    }

    private void onIdeaAnswerAdded(long key) {
        Answer answer = BTEngine.singleton().getIdeaMgr().getAnswerFromUpload(key);
        if (answer == null) {
            return;
        }
        // A null qid becomes 0, which then matches only questions whose qid is also 0.
        long qid = answer.getQid() == null ? 0L : answer.getQid().longValue();
        if (mItems == null) {
            return;
        }
        int position = -1;
        boolean found = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == 32) {
                IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) baseItem;
                if (qid == ideaQuestionItem.qid) {
                    // Only the first question with this qid is updated: its local status is reset
                    // to 0 and its answer count goes up by one, e.g. 4 becomes 5.
                    ideaQuestionItem.answerLocalStatus = 0;
                    ideaQuestionItem.answerNum += 1;
                    found = true;
                    position = i;
                    break;
                }
            }
        }
        if (found && mParentingAdapter != null) {
            mParentingAdapter.notifyItemChanged(position);
        }
    }

    protected void onResult(int requestCode, int resultCode, Intent data) {
        // Every request code is dropped unless the result is RESULT_OK, so a cancelled baby
        // creation (132) never hides the force dialog or switches pages.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 76: {
                if (data == null) {
                    return;
                }
                int artId = data.getIntExtra("treasury_item_id", 0);
                boolean liked = data.getBooleanExtra("treasury_item_liked", false);
                int commentNum = data.getIntExtra("treasury_item_comment_num", -1);
                if (mItems == null) {
                    return;
                }
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null) {
                        // Articles (type 5) and recipes (type 7) are both matched against the one
                        // "treasury_item_id" extra; only the first match is updated.
                        if (baseItem.itemType == 5) {
                            TreasuryArticleItem item = (TreasuryArticleItem) baseItem;
                            if (item.artId == artId) {
                                item.liked = liked;
                                // -1 is the default when the extra is missing, and it leaves the
                                // stored comment count as it was.
                                if (commentNum != -1) {
                                    item.commentNum = commentNum;
                                }
                                if (mParentingAdapter != null) {
                                    mParentingAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        } else if (baseItem.itemType == 7) {
                            TreasuryRecipeItem item = (TreasuryRecipeItem) baseItem;
                            if (item.recId == artId) {
                                item.liked = liked;
                                if (commentNum != -1) {
                                    item.commentNum = commentNum;
                                }
                                if (mParentingAdapter != null) {
                                    mParentingAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
                break;
            case 79: {
                if (data == null || !isInvite()) {
                    return;
                }
                int artId = data.getIntExtra("treasury_item_id", 0);
                boolean liked = data.getBooleanExtra("treasury_item_liked", false);
                boolean pause = data.getBooleanExtra("treasury_audio_pause", false);
                if (mItems == null) {
                    return;
                }
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    // Every audio item other than the returned one is marked not playing, so at
                    // most one shows as playing; unlike case 76, the loop never stops early.
                    if (baseItem != null && baseItem.itemType == 6) {
                        TreasuryAudioItem item = (TreasuryAudioItem) baseItem;
                        if (item.audId == artId) {
                            item.liked = liked;
                            item.isPlaying = !pause;
                        } else {
                            item.isPlaying = false;
                        }
                    }
                }
                if (mParentingAdapter != null) {
                    mParentingAdapter.notifyDataSetChanged();
                }
            }
                break;
            case 129:
            case 225: {
                // If the baby no longer exists the page is left, through the parent in a tab host
                // or by finishing; otherwise everything is reloaded.
                if (BTEngine.singleton().getBabyMgr().getBaby(mCurBid) == null) {
                    if (isInTabHost()) {
                        if (getPgntMainParent() != null) {
                            getPgntMainParent().backToBaby();
                        }
                    } else {
                        finish();
                    }
                } else {
                    refreshAll(true);
                }
                break;
            }
            case 21:
            // Both codes open the pregnancy diary.
            case 127: {
                toPgntDiary();
                break;
            }
            case 33:
            case 117: {
                if (mParentingAdapter != null) {
                    mParentingAdapter.notifyDataSetChanged();
                }
            }
            break;
            case 132: {
                hideForceDialog();
                if (isInTabHost()) {
                    if (getPgntMainParent() != null) {
                        // The import flag is set before onSelected so it is already in place when
                        // the timeline for mCurBid is selected.
                        BTEngine.singleton().getParentAstMgr().setNeedShowImport(true);
                        getPgntMainParent().onSelected(mCurBid);
                    }
                } else {
                    // Outside a tab host, the timeline url for this bid goes into Config, and
                    // MainTabActivity is brought forward with "from_url" set.
                    final String url = "qbb6url://module?module=activity&sub_module=timeline&bid=" + mCurBid
                            + "&bottomBar=1";
                    BTEngine.singleton().getConfig().setQbb6Url(url);
                    Intent bottomBarIntent = new Intent(getContext(), MainTabActivity.class);
                    bottomBarIntent.putExtra("from_url", true);
                    bottomBarIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bottomBarIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(bottomBarIntent);
                }
            }
            break;
            default:
                break;
        }
    }

    // Marks the ad banner at mPosition as off screen once it scrolls out of the visible range.
    private void updateAdBannerVisibility() {
        if (mRecyclerListView == null || mLinearLayoutManager == null) {
            return;
        }
        // mPosition of -1 means no banner is tracked; the bounds check below guards a stale index.
        if (mItems != null && mPosition >= 0) {
            int start = mLinearLayoutManager.findFirstVisibleItemPosition();
            int end = mLinearLayoutManager.findLastVisibleItemPosition();
            int position = mPosition;
            if (mPosition < mItems.size()) {
                BaseItem baseItem = mItems.get(mPosition);
                if (baseItem != null && baseItem.itemType == 9) {
                    AdBannerItem bannerItem = (AdBannerItem) baseItem;
                    // This only clears lastInScreen; it is never set back to true here.
                    if (position < start || position > end) {
                        bannerItem.lastInScreen = false;
                    }
                }
            }
        }
    }

    // Any broadcast this receiver gets reloads everything; it is unregistered in onDestroy.
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            refreshAll(true);
        }
    };


    protected boolean isHorizontal(MotionEvent e1, MotionEvent e2) {
        if (e1 != null && e2 != null) {
            float dx1 = e1.getX();
            float dx2 = e2.getX();
            float dy1 = e1.getY();
            float dy2 = e2.getY();
            float x = Math.abs(dx2 - dx1);
            float y = Math.abs(dy2 - dy1);
            // Strictly greater, so equal movement, including none at all, counts as vertical; e.g.
            // dx 30 and dy 20 gives true, 20 and 20 gives false.
            if (x > y) {
                return true;
            }
        }
        return false;
    }


    // Head views carry the tag 1000.
    protected boolean isTouchInHead(MotionEvent e) {
        if (e != null && mRecyclerListView != null) {
            float fx = e.getX();
            float fy = e.getY();
            View view = mRecyclerListView.findChildViewUnder(fx, fy);
            int position = mRecyclerListView.getChildAdapterPosition(view);

            if (position >= 0 && position < mRecyclerListView.getChildCount()) {
                View child = mRecyclerListView.getChildAt(position);
                try {
                    // A tag that is not an Integer makes the cast throw, and the catch returns
                    // false.
                    Integer type = child.getTag() == null ? null : (Integer) child.getTag();
                    if (type != null && type == 1000) {
                        return true;
                    }
                } catch (Exception e1) {
                    return false;
                }
            }
        }
        return false;
    }

    private boolean babyCreateClicked = false;

    @Override
    public String getBTCacheDirName() {
        return Config.getPregnentCachePath();
    }

    // bid is always present; Type is added only when non-empty.
    protected HashMap<String, String> makeExtInfo(String type) {
        HashMap<String, String> ext = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            ext.put("Type", type);
        }
        ext.put("bid", String.valueOf(mCurBid));
        return ext;
    }

    protected HashMap<String, String> makeExtInfo(String type, boolean next) {
        HashMap<String, String> ext = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            ext.put("Type", type);
        }
        ext.put("bid", String.valueOf(mCurBid));
        // "1" when next is true, else "0".
        ext.put("State", next ? "1" : "0");
        return ext;
    }

    // bid is always set; State, Duration and Page_Type are added only when non-empty.
    private HashMap<String, String> makePageLogInfo
            (String state, String duration, String pageType) {
        HashMap<String, String> logInfo = new HashMap<>();
        logInfo.put("bid", String.valueOf(mCurBid));
        if (!TextUtils.isEmpty(state)) {
            logInfo.put("State", state);
        }
        if (!TextUtils.isEmpty(duration)) {
            logInfo.put("Duration", duration);
        }
        if (!TextUtils.isEmpty(pageType)) {
            logInfo.put("Page_Type", pageType);
        }
        return logInfo;
    }

    // A null or empty list gives false.
    private boolean hasSpecialItem(List<BaseItem> items) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item.itemType == 25) {
                    return true;
                }
            }
        }
        return false;
    }
}
