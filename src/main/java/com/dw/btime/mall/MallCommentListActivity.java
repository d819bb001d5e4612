/*
 * Lets the user rate and review each goods item of one mall order that has not been commented yet,
 * attach photos to each review, and send all reviews in one request. onCreate reads the order id
 * from the intent, looks the order up in the mall manager and builds a list holding a comment row
 * (type 1) and then a type-2 row for each goods item. Each photo pick or thumbnail tap first
 * records selectedGoodsId. Upload results and large-view results then go back to that goods row
 * through getSelectedCommentHolder. The submit button checks every comment row, and the
 * "/mall/v5/comment/add" reply closes the page on success or shows the error.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.view.CommunityFixedThumbView;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.MallCommentAddComment;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallItemCommentAddCommentInput;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.PostPiece;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallCommentAdapter;
import com.dw.btime.mall.view.MallCommentItem;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.SoftKeyInputHelper;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class MallCommentListActivity extends MallOrderBaseActivity implements
        MallCommentAdapter.OnAddPhotoListener {
    private RecyclerListView commentList;
    private View uploadPrompt;
    private long orderId;
    /**
     * Request id of the one upload in flight, or 0 for none. A newer pick overwrites it, so only
     * the latest upload's result is applied.
     */
    private int pendingUploadId = 0;
    private MallCommentAdapter adapter;
    /**
     * Rows shown by the adapter. Each kept goods item adds a MallCommentItem of type 1 followed by
     * a BaseItem of type 2, so comment rows sit at even positions.
     */
    private List<BaseItem> items;
    /**
     * Goods id of the row that last asked to add or view a photo. Results from the gallery, the
     * uploader and the large view are all delivered to this row.
     */
    private long selectedGoodsId;
    private SoftKeyInputHelper softKeyHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_add_comment_list);
        Intent intent = getIntent();
        // The id defaults to 0 when the extra is absent. The order lookup below then decides
        // whether the page can go on.
        orderId = intent.getLongExtra("mall_order_id", 0);

        mThumbWidth = getResources()
                .getDimensionPixelSize(R.dimen.mall_order_thumb_width);
        mThumbHeight = getResources().getDimensionPixelSize(
                R.dimen.mall_order_thumb_height);

        initViews();
        softKeyHelper = new SoftKeyInputHelper(this);
        softKeyHelper.attach(false, null);

        uploadPrompt = findViewById(R.id.upload_prompt);
        TextView tv = (TextView) findViewById(R.id.tv_favorite_state);
        tv.setText(R.string.str_forum_post_uploading);
        MallOrder order = BTEngine.singleton().getMallMgr().getMallOrder(orderId);
        // finishPage only calls finish(), so onCreate keeps running. removeFarawayGoods returns at
        // once on null, which leaves items and adapter null; the null checks in onOk and
        // getSelectedCommentHolder cover that case.
        if (order == null){
            finishPage();
        }
        removeFarawayGoods(order);
        AliAnalytics.logMallV3(getPageName(), null, null);

    }

    /**
     * Builds items and the adapter from the order's goods. For example, an order with goods A, B
     * and C where B has commented = 1 gives items [comment A, 2, comment C, 2].
     */
    private void removeFarawayGoods(MallOrder order){
        if (order == null){
            return;
        }
        items = new ArrayList<>();
        List<MallGoods> goodsList = order.getGoodsList();
        if (goodsList != null){
            for (int i = 0; i < goodsList.size(); i++){
                MallGoods goods = goodsList.get(i);
                if (goods == null){
                    continue;
                }
                // skip goods that are already commented
                if (goods.getCommented() != null && (goods.getCommented() == 1 || goods.getCommented() == 9)){
                    continue;
                }
                items.add(new MallCommentItem(goods, orderId, 1));
                items.add(new BaseItem(2));
            }
        }
        adapter = new MallCommentAdapter(this, commentList);
        adapter.setItems(items);
        adapter.setAddPhotoListener(this);
        commentList.setAdapter(adapter);
    }

    /**
     * Shows or hides the uploading prompt with a fade. It acts only when the visibility actually
     * changes, so repeated calls do not restart the animation.
     */
    private void showEmptyPrompt(boolean show) {
        if (uploadPrompt != null) {
            if (show) {
                if (uploadPrompt.getVisibility() == View.INVISIBLE
                        || uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(
                            this, android.R.anim.fade_in));
                }
            } else {
                if (uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(
                            this, android.R.anim.fade_out));
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply to the submit sent from onOk. The wait dialog opened there is hidden in every
        // case, and an error is shown only while the page is not paused.
        registerMessageReceiver("/mall/v5/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    finishPage();
                } else {
                    if (!mPause) {
                        CommonUI.showError(MallCommentListActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onSelectPhoto(final String path, long userData, boolean edit) {
        if (!TextUtils.isEmpty(path)) {
            pendingUploadId = BTEngine.singleton().getMallMgr()
                    .uploadAfterSaleApply(path, new MallMgr.FileUploadListener() {

                        @Override
                        public void onFileUpload(final int code, final int requestId, final FileData fileData, final String path) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onUploadResult(code, requestId, path, fileData);
                                }
                            });
                        }
                    });
            showEmptyPrompt(true);
        }
    }

    /**
     * The prompt is hidden for every result, but only the result whose id matches pendingUploadId
     * is applied. The id is cleared first, so a repeated callback for the same request is ignored.
     * On success the file goes to the holder of selectedGoodsId; when that row has no holder at
     * the moment, no row is updated.
     */
    private void onUploadResult(int code, int requestId, final String path, FileData fileData) {
        showEmptyPrompt(false);
        if (requestId == pendingUploadId && pendingUploadId != 0) {
            pendingUploadId = 0;
            if (ErrorCode.isOK(code)) {
                MallCommentAdapter.CommentItemHolder holder = getSelectedCommentHolder();
                if (holder != null) {
                    holder.uploadImgDone(path, fileData);
                }
            } else {
                CommonUI.showTipInfo(this, R.string.str_forum_post_uploading_falied);
            }
        }
    }

    /**
     * Finds the comment row whose goodsId equals selectedGoodsId and returns the holder at that
     * adapter position. findViewHolderForAdapterPosition gives null for rows that are not laid
     * out, so callers must handle a null result. If two rows share a goods id, the first one wins.
     */
    private MallCommentAdapter.CommentItemHolder getSelectedCommentHolder(){
        if (items != null){
            for (int i = 0; i < items.size(); i++){
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 1){
                    MallCommentItem commentItem = (MallCommentItem) item;
                    if (commentItem.goodsId ==  selectedGoodsId){
                        RecyclerView.ViewHolder holder = commentList.findViewHolderForAdapterPosition(i);
                        if (holder != null && holder instanceof MallCommentAdapter.CommentItemHolder){
                            return (MallCommentAdapter.CommentItemHolder) holder;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void finishPage() {
        finish();
    }

    public void hideSoftKeyBoard(EditText view) {
        KeyBoardUtils.hideSoftKeyBoard(this, view);
    }

    public void showSoftKeyBoard(EditText view) {
        KeyBoardUtils.showSoftKeyBoard(view);
    }

    /**
     * Detaches the adapter and clears it from the list, so the views no longer reference it. The
     * soft-key helper is detached and nulled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null){
            adapter.detach();
        }
        if (commentList != null){
            commentList.setAdapter(null);
        }
        if (softKeyHelper != null) {
            softKeyHelper.detach();
            softKeyHelper = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 40 is handled, which is the large view started from onThumbClick. The
        // returned "gson_list" replaces the selected row's added files, and then its thumbnails
        // are redrawn.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 40:
                if (data == null) {
                    return;
                }
                ArrayList<String> localFiles = data
                        .getStringArrayListExtra("gson_list");
                MallCommentAdapter.CommentItemHolder holder = getSelectedCommentHolder();
                if (holder != null) {
                    holder.updateAddedFiles(localFiles);
                    holder.updateFixedThumbView();
                }
                break;
        }
    }

    private void initViews() {
        mProgress = this.findViewById(R.id.progress);
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_mall_comment_title);

        TextView leftText = (TextView) titleBar.setLeftTool(1);
        leftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_detail_back_no_bg, 0, 0, 0);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishPage();
            }
        });

        Button rightBtn = (Button) titleBar.setRightTool(4);
        rightBtn.setText(R.string.str_feedback_submit);
        int color = Color.parseColor("#FFAA2D");
        rightBtn.setTextColor(color);
        titleBar.setOnOkListener(new TitleBar.OnOkListener() {
            @Override
            public void onOk(View v) {
                // Stays null until a row is added. If there is no comment row it stays null, and
                // nothing is sent.
                List<MallCommentAddComment> addCommentList = null;
                if (items == null || items.isEmpty()){
                    return;
                }
                // The loop stops at the first comment row that fails a check and shows a tip. A
                // row fails if its text is longer than 800 characters after trimming, or if its
                // heartCount is 0. So nothing is sent unless every comment row passes; for
                // example, with two rows where the second has heartCount 0, the tip shows and no
                // request is made.
                for (int i = 0; i < items.size(); i++){
                    BaseItem item = items.get(i);
                    if (item == null || item.itemType != 1){
                        continue;
                    }
                    // Every row is read from its item, whether or not a holder shows it now.
                    if (item instanceof MallCommentItem){
                        MallCommentItem commentItem = (MallCommentItem) item;
                           if (commentItem.commentData != null
                                   && commentItem.commentData.trim().length() > 800){
                               CommonUI.showTipInfo(MallCommentListActivity.this, R.string.str_comment_text_count_limit);
                               return;
                           }
                        if (commentItem.heartCount == 0){
                            CommonUI.showTipInfo(MallCommentListActivity.this,R.string.str_goods_comment_love_num_toast);
                            return;
                        }
                        // Each row becomes one MallCommentAddComment with gid, rate (heartCount
                        // cast to int) and data. The data is a JSON list of PostPiece: first a
                        // type-0 piece with the trimmed text, then one type-1 piece for each
                        // attached image.
                        MallCommentAddComment addComment = new MallCommentAddComment();
                        addComment.setGid(commentItem.goodsId);
                        addComment.setRate((int) commentItem.heartCount);
                        List<PostPiece> pieceList = new ArrayList<>();
                        PostPiece piece = new PostPiece();
                        piece.setData(commentItem.commentData.trim());
                        piece.setType(0);
                        pieceList.add(piece);
                        if (commentItem.addFiles != null && !commentItem.addFiles.isEmpty()){
                            for (CommunityFixedThumbView.CommunityImgItem item1 : commentItem.addFiles) {
                                // Images without fileData are skipped. For example, with two
                                // attached images where only one has fileData, the pieces are
                                // [text, image].
                                if (item1 == null || item1.fileData == null) {
                                    continue;
                                }
                                PostPiece piece2 = new PostPiece();
                                piece2.setData(GsonUtil.createGson().toJson(item1.fileData));
                                piece2.setType(1);
                                pieceList.add(piece2);
                            }
                        }
                        addComment.setData(GsonUtil.createGson().toJson(pieceList));
                        if (addCommentList == null){
                            addCommentList = new ArrayList<>();
                        }
                        addCommentList.add(addComment);
                    }
                }
                // One request carries the comments of all rows. The wait dialog stays until the
                // reply handler hides it.
                if (addCommentList != null){
                    MallItemCommentAddCommentInput commentInput = new MallItemCommentAddCommentInput();
                    commentInput.setList(addCommentList);
                    BTEngine.singleton().getMallMgr().addOrderComment(orderId, commentInput);
                    showWaitDialog();
                }
            }
        });
        commentList = (RecyclerListView) findViewById(R.id.list_view_comment);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        commentList.setLayoutManager(manager);

        mUpdateBar = (RefreshableView) findViewById(R.id.refresh_view);
        // Pull-to-refresh is turned off because the list is built once from the cached order.
        mUpdateBar.setRefreshEnabled(false);
    }

    /**
     * Records which row wants a photo before the gallery opens; the chosen photo then arrives in
     * onSelectPhoto. When mAddPhotoHelper is null nothing happens, and selectedGoodsId keeps its
     * old value.
     */
    @Override
    public void onAddPhoto(long goodsId) {
        if (mAddPhotoHelper != null) {
            selectedGoodsId = goodsId;
            mAddPhotoHelper.selectPhotoFromGallery(1, false,
                    0, false, false, true);
        }
    }

    @Override
    public void onThumbClick(ArrayList<String> fileList, ArrayList<String> nameList,
                             int position, long commitId) {
        // commitId is used as the goods id, so the request-40 result in onActivityResult updates
        // this row. The "filename" extra is added only when nameList has entries.
        selectedGoodsId = commitId;
        Intent intent = new Intent(this, DeleteLargeViewActivity.class);
        intent.putExtra("view_local_file", true);
        intent.putExtra("position", position);
        intent.putExtra("from_edit", false);
        intent.putExtra("edit_show", false);
        intent.putStringArrayListExtra("gson_list", fileList);
        if (!nameList.isEmpty()){
            intent.putStringArrayListExtra("filename", nameList);
        }
        startActivityForResult(intent, 40);
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public String getPageName() {
        return "Mall_Comment";
    }
}
