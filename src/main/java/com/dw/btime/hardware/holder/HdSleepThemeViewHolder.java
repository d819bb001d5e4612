/*
 * Binds one sleep album theme row: the title, an age range in months, a selection mark, a divider,
 * and a description that a "more" arrow folds and unfolds. The arrow does not expand the row
 * itself. It passes the listener the adapter position and the requested expanded state, so the
 * caller must update isShowMore and rebind. notifyItem refreshes only the mark from
 * isSelectInView. addViewLog reports the track info from the last setInfo under a fixed page name.
 */
package com.dw.btime.hardware.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.hardware.model.ai.HdSleepAlbumItem;
import com.dw.btime.hardware.view.HdThemeSelectView;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdSleepThemeViewHolder extends BaseRecyclerHolder {
    private ImageView selectView;
    private TextView themeTitleView;
    private TextView ageView;
    private ImageView moreView;
    private TextView desView;
    private View dividerView;


    public HdSleepThemeViewHolder(View itemView) {
        super(itemView);

        selectView = itemView.findViewById(R.id.select_iv);
        themeTitleView = itemView.findViewById(R.id.theme_title_tv);
        ageView = itemView.findViewById(R.id.age_tv);
        moreView = itemView.findViewById(R.id.more_iv);
        desView = itemView.findViewById(R.id.des_tv);
        dividerView = itemView.findViewById(R.id.divider_view);
    }


    public void setInfo(final HdSleepAlbumItem info, final HdThemeSelectView.OnThemeSelectListener selectListener){
        if(info == null){
            return;
        }

        logTrackInfo = info.getLogTrackInfo();

        if(themeTitleView != null){
            themeTitleView.setText(info.getTitle());
            themeTitleView.setSelected(info.isSelectInView());
        }

        if(ageView != null){
            int startMonth = info.getStartMonth();
            int endMonth = info.getEndMonth();

            // The range shows only when both bounds are non-negative and the end is strictly
            // greater. For example, 12 and 36 format into the month string, while 24 and 24, or
            // -1, hide the view (GONE).
            if(startMonth >= 0 && endMonth >= 0 && endMonth > startMonth){
                Context context = itemView.getContext();
                String ageStr = context.getString(R.string.str_hd_sleep_theme_month_1, startMonth, endMonth);

                ageView.setText(ageStr);
                // The age text and the title share the isSelectInView state.
                ageView.setSelected(info.isSelectInView());
                BTViewUtils.setViewVisible(ageView);
            }else{
                BTViewUtils.setViewGone(ageView);
            }
        }

        if(info.isDivider()){
            BTViewUtils.setViewVisible(dividerView);
        }else{
            BTViewUtils.setViewGone(dividerView);
        }

        if(selectView != null){
            selectView.setSelected(info.isSelect());
        }

        // This runs after the isSelect assignment, so the selector's final state is
        // isSelectInView.
        updateSelectState(info.isSelectInView());

        // With no description the text is removed and the arrow made INVISIBLE, so the arrow keeps
        // its space.
        if(TextUtils.isEmpty(info.getDes())){
            BTViewUtils.setViewGone(desView);
            BTViewUtils.setViewInVisible(moreView);
        }else{
            BTViewUtils.setViewVisible(moreView);

            desView.setText(info.getDes());

            // Expanded shows the arrow at 0°; collapsed turns it 180°.
            if(info.isShowMore()){
                BTViewUtils.setViewVisible(desView);
                moreView.setRotation(0);
            }else{
                BTViewUtils.setViewGone(desView);
                moreView.setRotation(180);
            }
        }

        // Reset on every bind to capture this info. getAdapterPosition and isShowMore are read at
        // tap time, so the listener gets the current position and the opposite of the current
        // expanded state.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectListener != null){
                    selectListener.onMoreClick(v, getAdapterPosition(), !info.isShowMore());
                }
            }
        });
    }

    private void updateSelectState(boolean isSelect){
        selectView.setSelected(isSelect);
    }

    @Override
    public void addViewLog() {
        super.addViewLog();
        // The page name is fixed; logTrackInfo is whatever the last setInfo stored.
        AliAnalytics.logAiV3("AI_SLEEP", "View", logTrackInfo, null);
    }

    /**
     * Refreshes only the selection mark, using isSelectInView, without rebinding the whole row.
     */
    public void notifyItem(HdSleepAlbumItem info){
        updateSelectState(info.isSelectInView());
    }

    public static int getLayoutId(){
        return R.layout.item_hd_sleep_theme;
    }
}
