/*
 * Draws one row of a task list: a finished or unfinished flag icon, the task title and, for
 * timeline rows, a dot, a date label and a left line. It binds either a ParentAstBabyTaskItem,
 * which carries a date and a divider flag, or a ParentTaskItem, which has no date and always hides
 * the divider. setDividerBackGround lets the caller tint the top or the bottom connector. Child
 * views are found in onFinishInflate, so binding must happen after inflation.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.parenting.view.ParentTaskItem;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.btime.view.MonitorTextView;

public class ParentAstBabyTaskListItemView extends RelativeLayout {
    private Context context;
    //item左边是否完成
    private ImageView flagIv;
    // 左边的圆点
    private View dotView;
    //左边的竖线
    private ImageView dividerIv;
    // 时间
    private MonitorTextView yearTv;
    //右边的内容描述
    private MonitorTextView contentTv;
    //底部的竖线
    private ImageView bottomDividerIv;

    public ParentAstBabyTaskListItemView(Context context) {
        // Delegates to the two-argument constructor so the context field is stored either way.
        this(context,null);
    }

    public ParentAstBabyTaskListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentTv = findViewById(R.id.tv_task_content);
        flagIv = findViewById(R.id.iv_task_flag);
        dotView = findViewById(R.id.rl_task_dot);
        dividerIv = findViewById(R.id.iv_divider);
        yearTv = findViewById(R.id.tv_task_calendar_year);
        bottomDividerIv = findViewById(R.id.iv_bottom_divider);
    }


    public void setInfo(ParentAstBabyTaskItem info) {
        if (info.complete){
            flagIv.setImageResource(R.drawable.ic_parent_task_finish);
        }else {
            flagIv.setImageResource(R.drawable.ic_parent_task_unfinish);
        }
        // The date label is built from the item's year, month and day by MsgUtils.getBirthStr.
        yearTv.setText(MsgUtils.getBirthStr(context,info.year,info.month,info.day));
        // An empty title leaves whatever text the row already had.
        if (!TextUtils.isEmpty(info.title)){
            contentTv.setText(info.title);
        }
        //是否需要显示左边的竖线
        if (info.isShowDivider){
            setDividerVisible(true);
        }else {
            setDividerVisible(false);
        }
    }

    /**
     * Same flag and title logic; this variant never shows the date column.
     */
    public void setInfo(ParentTaskItem info) {
        if (info.completed){
            flagIv.setImageResource(R.drawable.ic_parent_task_finish);
        }else {
            flagIv.setImageResource(R.drawable.ic_parent_task_unfinish);
        }
        if (!TextUtils.isEmpty(info.title)){
            contentTv.setText(info.title);
        }
        //不显示左边的竖线
        setDividerVisible(false);
    }
    //控制时间和左边竖线是否显示
    public void setDividerVisible(boolean isShow){
        // Returns without change if called before inflation has found these views.
        if (dotView == null || yearTv == null || dividerIv == null){
            return;
        }
        if (isShow){
            dotView.setVisibility(VISIBLE);
            yearTv.setVisibility(VISIBLE);
            dividerIv.setVisibility(VISIBLE);
        }else {
            // The dot stays INVISIBLE so it keeps its width and the text stays aligned, while the
            // date and line collapse with GONE.
            dotView.setVisibility(INVISIBLE);
            yearTv.setVisibility(GONE);
            dividerIv.setVisibility(GONE);
        }
    }

    /**
     *
     * @param isShowBg 是否显示背景色
     * @param isTop 是上边的还是下边的边框
     */
    public void setDividerBackGround(boolean isShowBg,boolean isTop){
        if (dividerIv == null || bottomDividerIv == null){
            return;
        }
        if (isTop){
            if (isShowBg){
                dividerIv.setBackgroundResource(R.color.bg);
            }else {
                dividerIv.setBackground(null);
            }
        }else {
            if (isShowBg){
                bottomDividerIv.setBackgroundResource(R.color.bg);
            }else {
                bottomDividerIv.setBackground(null);
            }
        }
    }
}
