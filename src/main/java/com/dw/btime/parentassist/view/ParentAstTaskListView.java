/*
 * Shows a baby picker of fixed height, filled from the parent-assist manager in one of two modes.
 * updateList builds rows from ParentBabyData, and their text includes completed-task counts.
 * updateEvaBabyList builds Common.BabyItem rows from BabyData. Both modes refill the shared items
 * list, create the inner adapter the first time, and after that only notify it. A tapped row is
 * mapped back to its item, and its id, nickname and position go to the OnBabyItemClick listener.
 * The bid set with setCurrentBabyBid picks which name is highlighted. Detaching drops the listener
 * and the adapter, so one of the update methods must run again after the view is reattached.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parentassist.ParentBabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parentassist.AssistUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParentAstTaskListView extends ListView {
    /**
     * Both update methods share this list; each call clears it and refills it from a single
     * source.
     */
    private List<BaseItem> items;
    private ParentAstBabyListAdapter adapter;
    private long currentBabyBid;
    private String pageName;
    private OnBabyItemClick listener;
    public ParentAstTaskListView(Context context) {
        this(context, null);
    }

    public ParentAstTaskListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setDivider(null);
    }

    public void updateList(){
        List<ParentBabyData> parentBabyList = BTEngine.singleton().getParentAstMgr().getParentBabyList();
        // If the manager returns null or an empty list, nothing changes and the rows already shown
        // stay on screen.
        if(parentBabyList != null && !parentBabyList.isEmpty()){
            if(items == null){
                items = new ArrayList<>();
            }else{
                items.clear();
            }
            ParentAstBabyDataItem item;
            for(int i = 0; i < parentBabyList.size(); i++){
                item = new ParentAstBabyDataItem(0, parentBabyList.get(i));
                items.add(item);
            }
            // The adapter reads items directly, so after it is first attached only a change
            // notification is needed.
            if(adapter == null){
                adapter = new ParentAstBabyListAdapter();
                setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }
    }
    public void updateEvaBabyList(){
        List<BabyData> evaluationBabyList = BTEngine.singleton().getParentAstMgr().getEvaluationBabyList();
        if(evaluationBabyList != null && !evaluationBabyList.isEmpty()){
            if(items == null){
                items = new ArrayList<>();
            }else{
                items.clear();
            }
            Common.BabyItem babyItem;
            for(int i = 0; i < evaluationBabyList.size(); i++){
                BabyData data = evaluationBabyList.get(i);
                // Null entries are skipped, so row positions can differ from indexes in the source
                // list.
                if(data != null) {
                    babyItem = new Common.BabyItem(data, 1, 0, false);
                    items.add(babyItem);
                }
            }
            if(adapter == null){
                adapter = new ParentAstBabyListAdapter();
                setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This is registered only in onFinishInflate, which runs only when the view comes from XML
        // inflation. A view built in code gets no row clicks and none of the sizing below.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter == null){
                    return;
                }
                // ListView positions count header views, so the header count is subtracted to get
                // the adapter index. With one header, tapping position 3 selects item 2.
                int p = position - getHeaderViewsCount();
                if(p >= 0 && p < adapter.getCount()){
                    BaseItem item = (BaseItem) adapter.getItem(p);
                    if(item != null){
                        if(item.itemType == 0) {
                            ParentAstBabyDataItem babyDataItem = (ParentAstBabyDataItem) item;
                            AliAnalytics.logUserMsgV3(pageName, "Switch_Baby", babyDataItem.logTrackInfo);
                            // setOnChildClick must have been called before a row is tapped,
                            // because the listener is used here without a check.
                            listener.onBabyClick(babyDataItem.bid, babyDataItem.nickName, p);
                        }else if(item.itemType == 1){
                            Common.BabyItem babyItem = (Common.BabyItem)item;
                            listener.onBabyClick(babyItem.babyId, babyItem.nickName, p);
                        }
                    }
                }
            }
        });
        // The list height is two thirds of the screen height; a 1920 px screen gives 1280 px.
        int height = ScreenUtils.getScreenHeight(getContext()) * 2 / 3;
        // The cast requires the parent to be a RelativeLayout; the rule below places the list
        // under the title_bar sibling.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if(layoutParams == null){
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        }else{
            layoutParams.height = height;
        }
        layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
        setLayoutParams(layoutParams);
    }

    public void setCurrentBabyBid(long currentBabyBid) {
        this.currentBabyBid = currentBabyBid;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public interface OnBabyItemClick{
        void onBabyClick(long bid, String nickName, int position);
    }

    public void setOnChildClick(OnBabyItemClick listener){
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener and adapter are released here. A later update call creates and attaches a
        // new adapter.
        listener = null;
        setAdapter(null);
        adapter = null;
    }

    public class ParentAstBabyListAdapter extends BaseAdapter {
        /**
         * The holder also serves as the image-load target, so the loader delivers the avatar
         * bitmap straight to the row that requested it.
         */
        private class BabyViewHolder implements ITarget {
            public ImageView avatar;
            public MonitorTextView name;
            public MonitorTextView des;

            @Override
            public void loadResult(Object result, int loadFrom) {
                setBitmap((Bitmap) result, loadFrom);
            }

            @Override
            public void loadPlaceholder(Drawable errorHolder, int loadFrom) {
                setBitmap(null, loadFrom);
            }

            @Override
            public void loadError(Drawable errorHolder, int loadFrom) {
                setBitmap(null, loadFrom);
            }

            /**
             * A null bitmap comes from the placeholder or error callbacks, and both show the
             * default avatar.
             */
            public void setBitmap(Bitmap bitmap, int loadFrom) {
                if(bitmap != null){
                    avatar.setImageBitmap(bitmap);
                }else{
                    avatar.setImageResource(R.drawable.ic_default_avatar);
                }
            }
        }
        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // getItemViewType returns itemType, so only types 0 and 1 are valid here; ListView
            // requires each view type to be less than this count.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            if (item != null)
                return item.itemType;
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if(item == null){
                return null;
            }
            // Both item types use the same layout, so a holder is created only when no recycled
            // view is given.
            if(convertView == null){
                BabyViewHolder holder = new BabyViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.parent_ast_task_list_change_item, parent, false);
                holder.des = convertView.findViewById(R.id.tv_des);
                holder.avatar = convertView.findViewById(R.id.iv_avatar);
                holder.name = convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }
            BabyViewHolder holder = (BabyViewHolder) convertView.getTag();
            if(item.itemType == 0) {
                ParentAstBabyDataItem babyDataItem = (ParentAstBabyDataItem) item;
                if (!TextUtils.isEmpty(babyDataItem.nickName)) {
                    holder.name.setText(babyDataItem.nickName);
                } else {
                    holder.name.setText("");
                }
                // The day count from birth to now decides the text. Above 100 days, the age text
                // from AssistUtils.getBabyTime is shown; otherwise the day count itself is shown,
                // so 45 days shows 45. Rows of this type also show completedCount.
                int cal = DateUtils.calculateDay(babyDataItem.birth, new Date());
                if (cal > 100) {
                    holder.des.setText(getResources().getString(R.string.str_parent_ast_task_totle_finish2, AssistUtils.getBabyTime(babyDataItem.birth, getContext()), babyDataItem.completedCount));
                } else {
                    holder.des.setText(getResources().getString(R.string.str_parent_ast_task_totle_finish3, cal, babyDataItem.completedCount));
                }
                // The current baby's name is drawn in the highlight color and every other name in
                // the normal text color, so reused rows always get one or the other.
                if (currentBabyBid == babyDataItem.bid) {
                    holder.name.setTextColor(0xFFF6B108);
                } else {
                    holder.name.setTextColor(0xFF323232);
                }
            }else if(item.itemType == 1){
                Common.BabyItem babyDataItem = (Common.BabyItem) item;
                if (!TextUtils.isEmpty(babyDataItem.nickName)) {
                    holder.name.setText(babyDataItem.nickName);
                } else {
                    holder.name.setText("");
                }
                int cal = DateUtils.calculateDay(babyDataItem.birthday, new Date());
                if (cal > 100) {
                    // Rows of this type use the same age rule but show no completed count.
                    holder.des.setText(getResources().getString(R.string.str_parent_ast_task_total_finish4, AssistUtils.getBabyTime(babyDataItem.birthday, getContext())));
                } else {
                    holder.des.setText(getResources().getString(R.string.str_parent_ast_task_total_finish5, cal));
                }
                if (currentBabyBid == babyDataItem.babyId) {
                    holder.name.setTextColor(0xFFF6B108);
                } else {
                    holder.name.setTextColor(0xFF323232);
                }
            }
            FileItem fileItem = item.avatarItem;
            // The avatar is reset before the load so that a recycled row does not show the
            // previous baby's picture while loading.
            holder.avatar.setImageResource(R.drawable.ic_default_avatar);
            if(fileItem != null) {
                holder.avatar.setTag(fileItem.key);
                // A display size of zero falls back to the fixed dimension on both sides. The
                // value is written into the item's FileItem, so later binds reuse it.
                if(fileItem.displayHeight == 0 || fileItem.displayWidth == 0){
                    fileItem.displayWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.im_chat_message_height);
                    fileItem.displayHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.im_chat_message_height);
                }
            }
            // The holder receives the outcome through loadResult, loadPlaceholder or loadError.
            BTImageLoader.loadImage(getContext(), fileItem, holder);
            return convertView;
        }
    }

}
