/*
 * Binds a MsgParentTaskItem to a task card showing a title, a detail tag, a birth line and one row
 * per sub-task. The child views are resolved in onFinishInflate, so setInfo only works on an
 * instance inflated from a layout containing those ids. setInfo also writes back into the model:
 * it caches the computed birth text and fills in the avatar item's display size when that size is
 * unset. The view is itself the ITarget<Bitmap> for the avatar; placeholder, error and result all
 * end in setAvatar.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.parentassist.AssistantTaskItem;
import com.dw.btime.usermsg.MsgUtils;

import java.util.List;

/** 育儿助手任务消息视图
 * */
public class MsgParentTaskItemVIew extends FrameLayout implements ITarget<Bitmap> {
    private ImageView avatarView;
    private TextView titleView;
    private TextView birthView;
    private LinearLayout subItemsView;
    private TextView tagView;
    private View lineView;
    private View tagLayout;


    public MsgParentTaskItemVIew(@NonNull Context context) {
        super(context);
    }

    public MsgParentTaskItemVIew(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgParentTaskItemVIew(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setInfo dereferences these views without null checks, so each id must exist in the
        // inflated layout.
        avatarView = (ImageView) findViewById(R.id.avatar_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        birthView = (TextView) findViewById(R.id.birth_tv);
        subItemsView = (LinearLayout) findViewById(R.id.sub_items);
        tagView = (TextView) findViewById(R.id.tag_tv);
        lineView = findViewById(R.id.line);
        tagLayout = findViewById(R.id.tag_ll);

    }

    /**
     * Empty title or detail clears the old text, which matters when a recycled view is rebound.
     */
    public void setInfo(MsgParentTaskItem taskItem) {
        if (taskItem != null) {
            if (!TextUtils.isEmpty(taskItem.title)) {
                titleView.setText(taskItem.title);
            } else {
                titleView.setText("");
            }

            if (!TextUtils.isEmpty(taskItem.detail)) {
                tagView.setText(taskItem.detail);
            } else {
                tagView.setText("");
            }

            // The birth text is computed by MsgUtils only when the model has none yet. The result
            // is stored on the model so later binds reuse it until MsgParentTaskItem.update clears
            // it.
            if (!TextUtils.isEmpty(taskItem.babyBirth)) {
                birthView.setText(taskItem.babyBirth);
            } else {
                taskItem.babyBirth = MsgUtils.getBirthStr(getContext(),taskItem.year,taskItem.month,taskItem.day);
                if (!TextUtils.isEmpty(taskItem.babyBirth)) {
                    birthView.setText(taskItem.babyBirth);
                } else {
                    birthView.setText("");
                }
            }

            // The tag row and the divider line are shown or hidden together, based only on whether
            // detail is empty.
            if(TextUtils.isEmpty(taskItem.detail)){
                tagLayout.setVisibility(GONE);
                lineView.setVisibility(GONE);
            }else{
                tagLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            }

            if(taskItem.avatarItem != null){
                // Only fills in the size when either dimension is unset, so a size already set
                // elsewhere is kept.
                if(taskItem.avatarItem.displayWidth <=0 || taskItem.avatarItem.displayHeight <= 0){
                    taskItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parent_task_baby_avatar_width);
                    taskItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parent_task_baby_avatar_height);
                }

            }

            showSubItems(taskItem.taskItems);
        }

    }

    /**
     * Existing rows are removed before anything else, so rebinding does not pile up rows. A null
     * or empty list leaves the container empty, and null entries are skipped.
     */
    private void showSubItems(List<AssistantTaskItem> taskItems){
        if(subItemsView == null){
            return;
        }
        subItemsView.removeAllViews();
        if(taskItems == null || taskItems.isEmpty()){
            return;
        }

        for(AssistantTaskItem item : taskItems){
            if(item == null){
                continue;
            }
            View view = createSubItemView(item);
            subItemsView.addView(view);
        }

    }

    private View createSubItemView(AssistantTaskItem item){
        // Inflated with the container as parent but not attached, so the container's layout params
        // apply; showSubItems adds it afterwards.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.parent_task_sub_item_view,subItemsView,false);

        ImageView completeStatusView = (ImageView)view.findViewById(R.id.complete_status);
        TextView desView = (TextView) view.findViewById(R.id.des_tv);
        if (!TextUtils.isEmpty(item.getTitle())) {
            desView.setText(item.getTitle());
        } else {
            desView.setText("");
        }
        // A null completion flag is shown with the uncomplete icon.
        if(item.getComplete() != null && item.getComplete()){
            completeStatusView.setImageResource(R.drawable.ic_parent_task_sub_complete);
        }else{
            completeStatusView.setImageResource(R.drawable.ic_parent_task_sub_uncomplete);
        }

        return view;
    }


    /**
     * A null bitmap falls back to the default avatar resource.
     */
    public void setAvatar(Bitmap bitmap) {
        if (avatarView == null) {
            return;
        }
        if (bitmap == null) {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatarView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int vid) {
        loadResult(null, vid);
    }

    @Override
    public void loadError(Drawable error, int vid) {
        loadResult(null, vid);
    }

    @Override
    public void loadResult(Bitmap result, int vid) {
        setAvatar(result);
    }
}
