/*
 * Shows relatives that the baby manager has prepared for copying, lets the user choose which ones
 * to add, and sends the chosen ones as one batch request. Every entry starts selected; a tap on a
 * row flips its flag and moves a shared counter that the title-bar button shows. Confirming sends
 * the batch add. On success the screen asks for a fresh relative list for the first entry's bid
 * and closes when that answer arrives. Answers are matched to requests through the stored request
 * ids. Closing clears the manager's copy list and cancels both requests.
 */
package com.dw.btime;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.ParentingUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.view.CopyRelativeItem;
import com.dw.btime.view.MonitorTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectCopyRelativeActivity extends BTListBaseActivity {
    private TitleBarV1 titleBar;
    private MonitorTextView headerView;
    private RelativeAdapter adapter;
    /**
     * Holds the same CopyRelativeItem objects as mItems, so a flag toggled through the list is
     * seen here by confirmSelection.
     */
    private ArrayList<CopyRelativeItem> copyItems;
    private long babyId;
    /**
     * Compared with the "requestId" in each broadcast message so that answers to other requests
     * are ignored; both stay 0 until a request is sent.
     */
    private int relativeAddRequestId, relativeListRequestId;
    private Button okButton;
    /**
     * Kept in step with the isSelected flags; it starts at the list size because every item begins
     * selected.
     */
    private int selectedCount = 0;
    /**
     * Set on back key down so that a back key up finishes the screen only when its down event was
     * also seen here.
     */
    private boolean backKeyDown;
    /**
     * When true, every exit path sets RESULT_OK before finishing.
     */
    private boolean notFromDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notFromDialog = getIntent().getBooleanExtra("to_copy_relative_not_from_dialog_click", false);
        setContentView(R.layout.baby_select_copy_relative);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_title_bar_title_select_relative);
        titleBar.removeRight();
        // The button must exist before initItems runs, because initItems writes its text without a
        // null check.
        okButton = titleBar.addRightButton(R.string.str_ok, R.drawable.bg_title_bar_right, getResources().getColor(R.color.white));
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                confirmSelection();
            }
        });

        babyId = getIntent().getLongExtra("bid", 0);
        List<RelativeInfo> relativeInfos = BTEngine.singleton().getBabyMgr().getCopyRelativeInfos();
        // With no relatives the list is never set up, and confirming then finishes at once because
        // copyItems stays null.
        if(null == relativeInfos || relativeInfos.size() <= 0) return ;

        initItems(relativeInfos);

        mListView = (ListView) findViewById(R.id.list_view);
        headerView = (MonitorTextView) getLayoutInflater().inflate(R.layout.baby_select_recommand_relative_headerview, mListView, false);
        headerView.setBTText(buildInviteHint(relativeInfos));
        // The header is added before setAdapter; older ListView versions reject headers added
        // after an adapter is set.
        mListView.addHeaderView(headerView);
        adapter = new RelativeAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row carries no RelativeViewHolder tag, so taps on it are ignored
                // here.
                if(view.getTag() != null && view.getTag() instanceof RelativeViewHolder) {
                    RelativeViewHolder holder = (RelativeViewHolder)view.getTag();
                    // Positions count the header, so one header and position 1 give index 0.
                    int dataIndex = position - mListView.getHeaderViewsCount();
                    if (dataIndex >= 0 && dataIndex < mItems.size()) {
                        CopyRelativeItem item = (CopyRelativeItem)mItems.get(dataIndex);
                        // The counter follows the flag's old value before the flag is flipped
                        // below.
                        if(item.isSelected)
                            selectedCount --;
                        else
                            selectedCount ++;
                        item.isSelected = !item.isSelected;
                        // Rebinding only this row's holder refreshes its check icon without
                        // rebuilding the whole list.
                        holder.bind(item);
                        updateConfirmButton();
                    }
                }
            }
        });
    }

    private void updateConfirmButton() {
        if(okButton != null) {
            // A negative count is clamped to 0. A count of 0 shows the plain OK label; 3 shows the
            // numbered confirm text with 3.
            if(selectedCount < 0) selectedCount = 0;
            if(selectedCount > 0)
                okButton.setText(getString(R.string.str_copy_ralative_confirm_num, selectedCount));
            else
                okButton.setText(R.string.str_ok);
        }
    }

    /**
     * With nothing selected this leaves like the back key. Otherwise it shows the wait dialog and
     * logs the total and selected counts. It then sends the batch, whose answer arrives on
     * "/baby/relative/add/batch".
     */
    private void confirmSelection() {
        ArrayList<RelativeInfo> relativeInfos = new ArrayList<RelativeInfo>();
        if(copyItems != null) {
            for(CopyRelativeItem item : copyItems) {
                if(item.isSelected)
                    relativeInfos.add(item.relativeInfo);
            }
        }
        if(relativeInfos.isEmpty()) {
            if(notFromDialog)
                setResult(RESULT_OK);
            finish();
        } else {
            showBTWaittingDialog(false);
            trackEvent("Complete", null,
                    buildLogParams(copyItems != null ? copyItems.size() : 0, relativeInfos.size()));
            relativeAddRequestId = BTEngine.singleton().getBabyMgr().addRelativeBatch(relativeInfos);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the down event keeps the default back handling from running; onKeyUp does the
        // finishing.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backKeyDown = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Leaves without sending anything, reporting RESULT_OK only when notFromDialog is set.
        if(keyCode == KeyEvent.KEYCODE_BACK && backKeyDown){
            if(notFromDialog)
                setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each item is marked selected, so the counter and button start at the full size; for example,
     * 4 relatives give a confirm label with 4.
     */
    private void initItems(List<RelativeInfo> relativeInfos) {
        if(relativeInfos != null) {
            copyItems = new ArrayList<CopyRelativeItem>(relativeInfos.size());
            mItems = new ArrayList<>();
            for(RelativeInfo relativeInfo : relativeInfos) {
                CopyRelativeItem item = new CopyRelativeItem(relativeInfo);
                item.isSelected = true;
                copyItems.add(item);
                mItems.add(item);
            }

            selectedCount = relativeInfos.size();
            okButton.setText(getString(R.string.str_copy_ralative_confirm_num, relativeInfos.size()));
        }
    }

    /**
     * Uses only the first relative: its baby name, plus the nickname of the baby with that
     * relative's bid. Returns an empty string when the list or its first entry is null, and uses
     * an empty owner name when bid is null.
     */
    private String buildInviteHint(List<RelativeInfo> relativeInfos) {
        if(relativeInfos == null || relativeInfos.isEmpty() || relativeInfos.get(0) == null)
            return "";

        RelativeInfo relativeInfo = relativeInfos.get(0);
        String relativeTitle = relativeInfo.getBabyName();

        Long ibid = relativeInfo.getBid();
        String ownerName = ibid != null ? BTEngine.singleton().getBabyMgr().getBaby(ibid.longValue()).getNickName() : "";
        return getResources().getString(R.string.str_babyinfo_copy_relative_invite_hint, relativeTitle, ownerName);
    }

    @Override
    protected String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // On success the wait dialog is shown again and closing is deferred to the list-refresh
        // answer, which uses the first item's bid. Without a bid the screen finishes at once. On
        // failure it shows the network code from arg1 or the server error info and stays open, so
        // the user can confirm again.
        registerMessageReceiver("/baby/relative/add/batch", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if(requestId == relativeAddRequestId) {
                    if (isMessageOK(msg)) {
                        showBTWaittingDialog(false);
                        boolean waitToast = false;
                        if(copyItems != null && copyItems.size() > 0) {
                            CopyRelativeItem item = copyItems.get(0);
                            if(item.relativeInfo != null && item.relativeInfo.getBid() != null) {
                                waitToast = true;
                                relativeListRequestId = BTEngine.singleton().getBabyMgr().refreshRelativeList(item.relativeInfo.getBid(), false);
                            }
                        }
                        if(!waitToast) {
                            if(notFromDialog)
                                setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(SelectCopyRelativeActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(SelectCopyRelativeActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Finishes whether or not the refresh succeeded; any error is shown first.
        registerMessageReceiver("/baby/relative/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if(requestId == relativeListRequestId) {
                    if (!isMessageOK(msg)) {
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(SelectCopyRelativeActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(SelectCopyRelativeActivity.this, getErrorInfo(msg));
                        }
                    }
                    if(notFromDialog)
                        setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the manager's prepared list so a later visit does not reuse it, and cancels any
        // request still pending.
        BTEngine.singleton().getBabyMgr().setCopyRelativeInfos(null);
        BTEngine.singleton().getBabyMgr().cancelRequest(relativeAddRequestId);
        BTEngine.singleton().getBabyMgr().cancelRequest(relativeListRequestId);
    }

    /**
     * Caches the row's child views; getView stores it as the row tag so recycled rows skip
     * findViewById.
     */
    class RelativeViewHolder{
        private ImageView selectedFlag;
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView relationshipView;

        public RelativeViewHolder(View rootView) {
            selectedFlag = (ImageView) rootView.findViewById(R.id.iv_selected_flag);
            avatarView = (ImageView) rootView.findViewById(R.id.im_avatar);
            nicknameView = (TextView) rootView.findViewById(R.id.tv_nickname);
            relationshipView = (TextView) rootView.findViewById(R.id.tv_relationship);
        }

        /**
         * The nickname falls back to the relationship title when it is empty, so a row without a
         * nickname shows that title twice.
         */
        public void bind(CopyRelativeItem item) {
            if(item == null || item.relativeInfo == null)
                return ;

            RelativeInfo relativeInfo = item.relativeInfo;
            selectedFlag.setImageResource(item.isSelected ? R.drawable.ic_relative_copy_selected :
                    R.drawable.ic_relative_copy_unselect);
            String relationship = ParentingUtils.getRelativeTitle(relativeInfo);
            nicknameView.setText(!TextUtils.isEmpty(relativeInfo.getNickName()) ? relativeInfo.getNickName() : relationship);
            relationshipView.setText(relationship);
        }

        /**
         * Every callback ends in setAvatar. Placeholder and error pass null, which shows the
         * default avatar.
         */
        private ITarget<Bitmap> imageTarget = new ITarget<Bitmap>() {

            @Override
            public void loadResult(Bitmap arg0, int arg1) {
                setImage(arg0, arg1);
            }

            @Override
            public void loadPlaceholder(Drawable arg0, int arg1) {
                setImage(null, arg1);
            }

            @Override
            public void loadError(Drawable arg0, int arg1) {
                setImage(null, arg1);
            }

            public void setImage(Bitmap bitmap, int arg1) {
                setAvatar(bitmap);
            }
        };

        /**
         * A null bitmap shows the default avatar drawable instead of leaving the view empty.
         */
        private void setAvatar(Bitmap bitmap) {
            if(avatarView != null) {
                if(bitmap == null)
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                else
                    avatarView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Reads mItems directly. getItem returns null and getItemId returns 0, which is why the click
     * listener indexes mItems itself.
     */
    class RelativeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(mItems == null) return null;

            View view = convertView;
            RelativeViewHolder viewHolder = null;
            if(view == null) {
                view = getLayoutInflater().inflate(R.layout.baby_copy_relative_lv_item, parent, false);
                viewHolder = new RelativeViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (RelativeViewHolder) view.getTag();
            }

            CopyRelativeItem item = (CopyRelativeItem)mItems.get(position);
            viewHolder.bind(item);

            // Configures the avatar request with fitType 2 and the grid avatar size, then loads it
            // into this holder's target.
            FileItem fileItem = item.avatarItem;
            if (fileItem != null) {
                fileItem.isAvatar = false;
                fileItem.fitType = 2;
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.grid_avatar_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.grid_avatar_height);
                BTImageLoader.loadImage(SelectCopyRelativeActivity.this, fileItem, viewHolder.imageTarget);
            } else {
                // Without this reset, a recycled row would keep the previous row's avatar.
                viewHolder.setAvatar((Bitmap) null);
            }

            return view;
        }
    }

    private void trackEvent(String eventId, String label, HashMap<String, String> params) {
        AliAnalytics.logTimeLineV3(getPageName(), eventId, label, params);
    }

    /**
     * With 5 relatives listed and 3 selected, this gives Totalnum "5" and Addnum "3", along with
     * the baby id.
     */
    private HashMap<String, String> buildLogParams(int totalNum, int addNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bid", String.valueOf(babyId));
        params.put("Totalnum", String.valueOf(totalNum));
        params.put("Addnum", String.valueOf(addNum));
        return params;
    }

    @Override
    public String getPageName() {
        // Sent as the page name with each event logged through trackEvent.
        return "Copy_Select_Relative";
    }
}
