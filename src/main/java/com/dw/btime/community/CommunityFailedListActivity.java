/*
 * Shows the posts and answers whose upload failed, lets the user retry or delete each one, and
 * reports back whether anything changed. loadFailedItems pulls failed posts from CommunityMgr and
 * failed answers from IDeaMgr, sorts them together and puts divider rows between them in mItems,
 * which the adapter renders. Retry and delete taps come back through the item-view listener
 * interfaces and hand the work to the managers. The managers' broadcast messages, handled in
 * onRegisterMessageReceiver, then update row states, swap local ids for server ids, or remove
 * rows. The reuploaded flag records whether any retry or deletion happened, and it is returned as
 * the activity result on close.
 */
package com.dw.btime.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.adapter.CommunityUploadAdapter;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityUploadAnswerItemView;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for all three interfaces, so adapter rows call straight back into this
 * activity. Every list change is made to mItems in place and followed by a data-set notification.
 */
public class CommunityFailedListActivity extends BTUrlBaseActivity implements CommunityPostItemView.OnOperListener,
        CommunityPostItemView.OnReuploadListener, CommunityUploadAnswerItemView.OnReUploadListener {
    /**
     * Row type codes stored in BaseItem.itemType. Several methods below compare against the
     * literals 0 and 1, which equal TYPE_POST and TYPE_DIV, so changing these values means
     * changing those comparisons too.
     */
    public static final int TYPE_DIV = 1;
    public static final int TYPE_POST = 0;
    public static final int TYPE_ANSWER = 2;

    /**
     * Created once, on the first load, and handed mItems. Later changes are shown only through
     * notifyDataSetChanged, so mItems must be edited in place rather than replaced.
     */
    private CommunityUploadAdapter adapter;

    /**
     * Set true by any retry attempt or confirmed deletion; finishWithResult sends it as the
     * "community_reupload" extra so the caller can tell whether its own data changed.
     */
    private boolean reuploaded = false;
    /**
     * True between onPause and onResume; upload error messages are not shown while it is set.
     */
    private boolean paused;

    /**
     * super is not called; closing goes through finishWithResult so the result is set before
     * finish.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDestroy is not declared in this class; it is cleared here and set again in onDestroy.
        mDestroy = false;
        paused = false;
        // The layout must supply the title_bar, progress, empty and list ids that initViews looks
        // up.
        setContentView(R.layout.list);

        initViews();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_post_failed_title);

        titleBar.setLeftTool(1);
        // Back in the title bar goes through the same result path as the system back key, so the
        // caller always gets the reuploaded flag.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishWithResult();
            }
        });
        // A double tap on the title scrolls the list back to its first row.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mProgress.setVisibility(View.GONE);
        mEmpty = findViewById(R.id.empty);
        // The empty view consumes every touch, so taps on it do not reach the views beneath.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        mListView = (ListView) findViewById(R.id.list);
        // The scroll listener is given this activity's image loader, which ties image loading to
        // list scrolling.
        PauseOnScrollListener listener = new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this);
        mListView.setOnScrollListener(listener);

        // Items are loaded only after mListView is found, because loadFailedItems attaches the
        // adapter to it.
        loadFailedItems();
    }

    /**
     * RESULT_OK is set on every close, even when nothing changed; the boolean extra carries the
     * real outcome.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("community_reupload", reuploaded);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadFailedItems() {
        CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        List<Post> posts = communityMgr.getFailedPosts();

        IDeaMgr iDeaMgr = BTEngine.singleton().getIdeaMgr();
        List<Question> failedAnswers = iDeaMgr.getFailedAnswer();
        List<BaseItem> sortedItems = new ArrayList<>();
        // Null entries from either manager are skipped, and a null list counts as no items.
        if (posts != null) {
            BaseItem item;
            for (int i = 0; i < posts.size(); i++) {
                Post post = posts.get(i);
                if (post != null) {
                    item = new CommunityPostItem(TYPE_POST, post, this);
                    sortedItems.add(item);
                }
            }
        }

        if (failedAnswers != null && !failedAnswers.isEmpty()) {
            for (int i = 0; i < failedAnswers.size(); i++) {
                Question question = failedAnswers.get(i);
                if (question != null) {
                    IdeaQuestionItem item = new IdeaQuestionItem(TYPE_ANSWER, question);
                    sortedItems.add(item);
                }
            }
        }

        // Posts and answers are merged into one list before sorting, so their final order comes
        // from the shared sort and not from the order in which they were added.
        MyCommunityActivity.sortCommunityPostAndIdea(sortedItems);
        // Each item is followed by its own divider, and the list gets one extra divider at the
        // end. For two failed items the rows are item, divider, item, divider, divider, five in
        // all. The removal methods rely on an item's divider sitting directly after it.
        List<BaseItem> items = new ArrayList<>();
        for (BaseItem item : sortedItems) {
            items.add(item);
            items.add(new BaseItem(TYPE_DIV));
        }
        // The trailing divider is added only when there are items, so an empty result stays empty
        // and shows the empty view.
        if (!items.isEmpty()) {
            items.add(new BaseItem(TYPE_DIV));
        }
        mItems = items;
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        // The first call creates the adapter and wires all three listeners; any later call only
        // refreshes it.
        if (adapter == null) {
            adapter = new CommunityUploadAdapter(this);
            adapter.setOperListener(this);
            adapter.setOnPostReUploadListener(this);
            adapter.setOnAnswerReUploadListener(this);
            adapter.setItems(mItems);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reports a post's upload progress. The status in the message replaces the row's local
        // state, and any error text is shown only while the screen is in the foreground.
        registerMessageReceiver("MSG.COMMUNITY_POST.UPLOAD",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bd = msg.getData();
                        if (bd != null) {
                            long key = bd.getLong(
                                    "community_post_id", 0);
                            int status = bd.getInt("status", 0);
                            String error = bd.getString("error_info");
                            setPostStatus(key, status);

                            if (!paused && !TextUtils.isEmpty(error)) {
                                CommonUI.showError(CommunityFailedListActivity.this, error);
                            }
                        }

                    }
                }
        );
        // A successful post deletion marks the result as changed and drops the post row together
        // with its divider.
        registerMessageReceiver(
                "/community/post/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            reuploaded =true;
                            Bundle bd = msg.getData();
                            if (bd != null) {
                                long key = bd.getLong("community_post_id", 0);
                                removePostItem(key);
                            }
                        }
                    }
                }
        );
        // When a post finishes uploading, the row that still holds the temporary local id gets the
        // server id.
        registerMessageReceiver(
                "/community/post/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        long id = msg.getData().getLong("community_post_id", 0);
                        long localId = msg.getData().getLong("community_local_post_id", 0);
                        if (isMessageOK(msg)) {
                            updatePostLocalId(id, localId);
                        }
                    }
                }
        );
        // Marks the result as changed and removes the answer row matched by both question id and
        // answer id.
        registerMessageReceiver(
                "local_answer_delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        reuploaded =true;
                        long qid = msg.getData().getLong("idea_answer_qid", 0);
                        long aid = msg.getData().getLong("idea_answer_id", 0);
                        removeAnswer(qid, aid);
                    }
                }
        );
        // Reports an answer's upload progress, in the same way as the post status handler above.
        registerMessageReceiver(
                "MSG.IDEA_ANSWER.UPLOAD",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bd = msg.getData();
                        long id = bd.getLong("idea_answer_id", 0);
                        int status = bd.getInt("status", 0);
                        long qid = bd.getLong("idea_answer_qid", 0);
                        String error = bd.getString("error_info");
                        setAnswerStatus(qid, id, status);

                        if (!paused && !TextUtils.isEmpty(error)) {
                            CommonUI.showError(CommunityFailedListActivity.this, error);
                        }
                    }
                }
        );
        // When an answer finishes uploading, the row that still holds the temporary local answer
        // id gets the server id.
        registerMessageReceiver(
                "/idea/answer/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        long id = msg.getData().getLong("idea_answer_id", 0);
                        long localId = msg.getData().getLong("idea_local_answer_id", 0);
                        if (isMessageOK(msg)) {
                            updateAnswerLocalId(id, localId);
                        }
                    }
                }
        );
    }

    /**
     * Finds the first answer row that is still local and whose aid equals the temporary local id,
     * then stores the server id and sets the status to 0. Later messages carry the server id, so
     * without this swap they would match nothing. For example, a row with local aid 17 becomes aid
     * 9001 after an add message carrying id 9001 and local id 17.
     */
    private void updateAnswerLocalId(long id, long localId) {
        boolean find = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem it = mItems.get(i);
                if (it != null && it.itemType == TYPE_ANSWER) {
                    IdeaQuestionItem refer = (IdeaQuestionItem) it;
                    if (IDeaMgr.isLocal(refer.answerLocalStatus) && localId == refer.aid) {
                        refer.aid = id;
                        refer.answerLocalStatus = 0;
                        find = true;
                        break;
                    }
                }
            }
        }
        if (find) {
            notifyAdapter();
        }
    }

    /**
     * Same swap for posts: the first still-local post row whose pid equals localId takes the
     * server id and local state 0.
     */
    private void updatePostLocalId(long id, long localId) {
        boolean find = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem it = mItems.get(i);
                if (it != null && it.itemType == 0) {
                    CommunityPostItem refer = (CommunityPostItem) it;
                    if (CommunityMgr.isLocal(refer.localState) && localId == refer.pid) {
                        refer.pid = id;
                        refer.localState = 0;
                        find = true;
                        break;
                    }
                }
            }
        }
        if (find) {
            notifyAdapter();
        }
    }

    /**
     * Returns true when every non-null row is a divider, and also for a null or empty list.
     * Removals use it to decide on the empty view, since leftover dividers would otherwise make
     * the list look non-empty.
     */
    private boolean hasOnlyDividers() {
        boolean isDel = true;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem it = mItems.get(i);
                if (it != null && it.itemType != 1) {
                    isDel = false;
                }
            }
        }
        return isDel;
    }

    private void removeAnswer(long qid, long aid) {
        boolean find = false;
        if (mItems != null) {
            int pos = 0;
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem it = mItems.get(i);
                if(it != null && it.itemType == TYPE_ANSWER) {
                    IdeaQuestionItem refer = (IdeaQuestionItem)it;
                    if(refer.qid == qid && refer.aid == aid) {
                        pos = i;
                        mItems.remove(i);
                        find = true;
                        break;
                    }
                }
            }
            // After the removal, the row now at pos is the one that followed the removed item. If
            // it is a divider, it belonged to that item and is removed too. Example: removing the
            // answer at 2 from [post, div, answer, div, div] gives [post, div, div, div], and then
            // [post, div, div].
            if (pos < mItems.size()) {
                BaseItem baseItem = mItems.get(pos);
                if (baseItem != null && baseItem.itemType == 1) {
                    mItems.remove(pos);
                }
            }
        }

        // The empty view is recomputed on every call, even when no row matched.
        if (hasOnlyDividers()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        if (find) {
            notifyAdapter();
        }
    }

    /**
     * Works like removeAnswer, but matches post rows by pid alone and then drops the divider that
     * followed the removed row.
     */
    private void removePostItem(long key) {
        boolean find = false;
        if (mItems != null) {
            int pos = 0;
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem it = mItems.get(i);
                if(it != null && it.itemType == 0) {
                    CommunityPostItem refer = (CommunityPostItem)it;
                    if(refer.pid == key) {
                        pos = i;
                        mItems.remove(i);
                        find = true;
                        break;
                    }
                }
            }
            if (pos >= 0 && pos < mItems.size()) {
                BaseItem baseItem = mItems.get(pos);
                if (baseItem != null && baseItem.itemType == 1) {
                    mItems.remove(pos);
                }
            }
        }

        if(hasOnlyDividers()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        if(find) {
            notifyAdapter();
        }
    }

    /**
     * Answer rows match only when both qid and aid agree; the status from the message is stored as
     * it is.
     */
    private void setAnswerStatus(long qid, long aid, int status) {
        boolean find = false;
        if(mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem it = mItems.get(i);
                if(it != null && it.itemType == TYPE_ANSWER) {
                    IdeaQuestionItem refer = (IdeaQuestionItem)it;
                    if(refer.qid == qid && refer.aid == aid) {
                        refer.answerLocalStatus = status;
                        find = true;
                        break;
                    }
                }
            }
        }
        if(find) {
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the message status on the first post row whose pid matches; the list is refreshed
     * only when such a row exists.
     */
    private void setPostStatus(long key, int status) {
        boolean find = false;
        if (mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem it = mItems.get(i);
                if (it != null && it.itemType == TYPE_POST) {
                    CommunityPostItem refer = (CommunityPostItem) it;
                    if(refer.pid == key) {
                        refer.localState = status;
                        find = true;
                        break;
                    }
                }
            }
        }

        if (find) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A single tap opens the post's media starting from the first file.
     */
    @Override
    public void onSingleClick(int viewWidth, long pid) {
        openPostMedia(0, pid, viewWidth);
    }

    /**
     * Marks each intent passed to this hook as coming from the community section.
     */
    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_community", true);
    }

    @Override
    public void onThumbClick(int viewWidth, long pid, int index) {
        openPostMedia(index, pid, viewWidth);
    }

    /**
     * Stops at the first matching post row with the same pid. A video post plays the video file
     * taken from its file list, and nothing opens if no video file is found. Any other post opens
     * the image viewer at the given index.
     */
    private void openPostMedia(int index, long pid, int viewWidth) {
        if (mItems == null) return;
        BaseItem post;
        CommunityPostItem refer;
        for(int i = 0; i < mItems.size(); i++) {
            post = mItems.get(i);
            if(post != null && post.itemType == viewWidth && viewWidth == TYPE_POST) {
                refer = (CommunityPostItem) post;
                if(pid == refer.pid) {
                    if(refer.isVideo) {
                        Flurry.logEventCommunityVideoPlay();
                        FileItem videoFile = CommunityUtils.getVideoFileItem(refer.fileItemList);
                        if(videoFile != null) {
                            playVideo(0, 0, videoFile.local, videoFile.fileData, false, false, false);
                        }
                    } else {
                        // Each argument is a per-file list built from the same fileItemList, so
                        // their entries refer to the same files in the same order.
                        openLargeView(CommunityUtils.getFiles(refer.fileItemList), index, CommunityUtils.getGsonList(refer.fileItemList),
                                CommunityUtils.getRadioFiles(refer.fileItemList), CommunityUtils.getWidths(refer.fileItemList),
                                CommunityUtils.getHeights(refer.fileItemList), CommunityUtils.getFitType(refer.fileItemList));
                    }
                    break;
                }
            }
        }
    }

    private void openLargeView(ArrayList<String> files, int index, ArrayList<String> gsonList, ArrayList<String> radioFiles,
                               ArrayList<Integer> widths, ArrayList<Integer> heights, ArrayList<Integer> fitType) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        // Utils packs the file lists and the starting index into the intent before the viewer
        // starts.
        Utils.putIntentExtra(intent, files, index, gsonList, radioFiles, widths, heights, fitType);
        startActivity(intent);
    }

    /**
     * Does nothing until the adapter exists.
     */
    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Retries a failed post. With no network it shows a tip and returns before anything changes.
     * After that, reuploaded is set and the list refreshed even if the post turns out not to be
     * retryable. Only a post whose getLocal() value is 3 goes on; its row is set to local state 1
     * before reuploadPost, so the row changes before any status message from the manager arrives.
     */
    @Override
    public void onReupload(long id) {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showTipInfo(this, R.string.err_network);
            return;
        }
        reuploaded =true;
        notifyAdapter();
        final CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        Post post = communityMgr.getPost(id);
        if (post == null || post.getLocal() == null || post.getLocal().intValue() != 3) {
            return;
        }
        if (mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem it = mItems.get(i);
                if(it != null && it.itemType == TYPE_POST) {
                    CommunityPostItem refer = (CommunityPostItem)it;
                    if(refer.pid == id) {
                        refer.localState = 1;
                        notifyAdapter();
                        break;
                    }
                }
            }
        }
        communityMgr.reuploadPost(post);
    }

    /**
     * Asks for confirmation and then lets the manager delete the post. The row itself is removed
     * later by the "/community/post/delete" handler, once the manager reports success.
     */
    @Override
    public void onDelete(long id) {
        final CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        final Post post = communityMgr.getPost(id);
        if(post == null) {
            return;
        }
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_community_sure_to_delete_topic),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        communityMgr.deleteCommunityPost(post);
                    }

                    @Override
                    public void onNegativeClick() {}
                });
    }

    /**
     * Retries a failed answer in the same order as onReupload. The answer is looked up by aid
     * alone, and qid is used only to find its row.
     */
    @Override
    public void onReUpload(long qid, long aid) {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showTipInfo(this, R.string.err_network);
            return;
        }
        reuploaded =true;
        notifyAdapter();
        final IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
        Answer answer = ideaMgr.getAnswerFromUpload(aid);
        if (answer == null || answer.getLocal() == null || answer.getLocal().intValue() != 3) {
            return;
        }
        if (mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem it = mItems.get(i);
                if(it != null && it.itemType == TYPE_ANSWER) {
                    IdeaQuestionItem refer = (IdeaQuestionItem)it;
                    if(refer.qid == qid && refer.aid == aid) {
                        refer.answerLocalStatus = 1;
                        notifyAdapter();
                        break;
                    }
                }
            }
        }
        ideaMgr.reuploadAnswer(answer);
    }

    /**
     * Cached files for this screen use the community cache directory from Config.
     */
    @Override
    public String getBTCacheDirName() {
        return Config.getCommunityCachePath();
    }

    /**
     * Returns 0 to the base activity as the item-more type.
     */
    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    /**
     * Tag taps on failed posts do nothing here.
     */
    @Override
    public void onPostTagClick(String tag, long pid, String name) {
    }

    /**
     * A URL that BTUrl can parse is routed inside the app. Any other non-empty URL opens in the
     * Help web view, and an empty URL is ignored.
     */
    @Override
    public void onShareTagClick(String url) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 1, getPageName());
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
        }
    }

    /**
     * Interactions that failed rows do not support are left as empty overrides.
     */
    @Override
    public void onAllTopicClick(long pid, String name) {}

    @Override
    public void onAvatarClick(long pid) {}

    @Override
    public void onContentClick(long pid, String action) {}

    @Override
    public void onComment(long key, boolean anim, String name) {}

    @Override
    public void onLike(long key, long hasLiked, boolean anim, String name) {}

    @Override
    public void onFollow(long gid, long fuid, String name) {}

    @Override
    public void onBTMore() {}

    /**
     * Asks for confirmation before deleting an answer; the row is removed by the
     * "local_answer_delete" handler when that message arrives.
     */
    @Override
    public void onDelete(long qid, final long aid) {
        final IDeaMgr iDeaMgr = BTEngine.singleton().getIdeaMgr();
        final Answer answer = iDeaMgr.getAnswerFromUpload(aid);
        if (answer == null) {
            return;
        }
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_community_sure_to_delete_answer),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        iDeaMgr.deleteAnswer(answer);
                    }

                    @Override
                    public void onNegativeClick() {}
                });
    }

    /**
     * The answer row's more button has no action on this screen.
     */
    @Override
    public void onMoreClick(long qid, long aid) {}

}
