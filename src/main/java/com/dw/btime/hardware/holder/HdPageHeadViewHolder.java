/*
 * Binds the header of a hardware content page: a background picture chosen by page type and a
 * message line. setInfo sets the tip first and then the picture. The tip comes from the page's own
 * list when present. It rotates by page index for types 0 and 1, and for types 2, 3 and 5 once
 * their flag in HdTipConfig is set; otherwise it shows the first entry and calls markTipShown.
 * With no usable tip it falls back to a per-type default, and Chinese commas are swapped for the
 * English comma string.
 */
package com.dw.btime.hardware.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.model.HdPageItem;
import com.dw.btime.hardware.model.HdTipConfig;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class HdPageHeadViewHolder extends BaseRecyclerHolder {
    private ImageView bgView;
    private TextView messageView;

    private String commaEnglish;
    private String commaChinese;

    public HdPageHeadViewHolder(View itemView) {
        super(itemView);

        bgView = (ImageView) itemView.findViewById(R.id.bg_iv);
        messageView = (TextView) itemView.findViewById(R.id.message_tv);

        commaEnglish = itemView.getContext().getString(R.string.str_hd_common_comma_en);
        commaChinese = itemView.getContext().getString(R.string.str_hd_common_comma_cn);
        // The background spans the full screen width, with its height a fixed ratio of that width;
        // a width of 1000 px gives a height of 536 px.
        if (bgView != null) {
            ViewGroup.LayoutParams params = bgView.getLayoutParams();
            if (params != null) {
                int w = ScreenUtils.getScreenWidth(itemView.getContext());
                int h = (int) (w * 0.5361111f);

                params.width = w;
                params.height = h;
                bgView.setLayoutParams(params);
            }
        }
    }

    public void setInfo(HdPageItem pageItem) {
        setTip(pageItem);
        setThumb(pageItem);
    }

    public void setThumb(HdPageItem pageItem) {
        if (pageItem == null) {
            return;
        }
        int resId = 0;

        // Types 0, 1, 2, 3 and 5 each have their own background. Any other type leaves resId at 0,
        // so the current image stays.
        switch (pageItem.getType()) {
            case 2: {
                // english
                resId = R.drawable.ic_hd_english_bg;
                break;
            }
            case 3: {
                // sinology
                resId = R.drawable.ic_hd_sinology_bg;
                break;
            }
            case 1: {
                // story
                resId = R.drawable.ic_hd_story_bg;
                break;
            }
            case 0: {
                // child song
                resId = R.drawable.ic_hd_bg_child_song;
                break;
            }
            case 5: {
                // habit
                resId = R.drawable.ic_hd_habit_bg;
                break;
            }
        }

        if (resId > 0) {
            bgView.setImageResource(resId);
        }
    }

    public void setTip(HdPageItem pageItem) {
        if (pageItem == null) {
            return;
        }

        boolean shouldShowTip = true;
        HdTipConfig hdTipConfig = BTEngine.singleton().getHdMgr().getHdTipConfig();
        // Types 0 and 1 always rotate tips; types 2, 3 and 5 rotate only once their flag is true;
        // any other type never rotates.
        switch (pageItem.getType()) {
            case 0:
            case 1: {
                break;
            }
            case 2: {
                shouldShowTip = hdTipConfig.isShowedEnglishEdifyTip();
                break;
            }
            case 3: {
                shouldShowTip = hdTipConfig.isShowedSinologyEdifyTip();
                break;
            }
            case 5:
                shouldShowTip = hdTipConfig.isShowedHabitTip();
                break;
            default:
                shouldShowTip = false;
                break;
        }


        //配置优先显示
        List<String> tips = pageItem.getTips();
        String tip = null;
        if (tips != null && tips.size() > 0) {
            int index = 0;
            // As a rotation example, index 7 with 3 tips shows tips.get(1). Without rotation the
            // first tip is used and markTipShown is called for the page type.
            if (shouldShowTip) {
                index = pageItem.getIndex() % tips.size();
            } else {
                markTipShown(pageItem);
            }
            tip = tips.get(index);
        }

        // A null list, an empty list or an empty chosen entry all fall back to the type's default
        // text, which is never null.
        if (TextUtils.isEmpty(tip)) {
            tip = getDefaultTip(pageItem);
        }

        if (tip.contains(commaChinese)) {
            tip = tip.replace(commaChinese, commaEnglish);
        }

        messageView.setText(tip);
    }

    /**
     * Sets a flag in the config for the current hardware uid: the English flag for type 2, the
     * sinology flag for types 1 and 3, and the habit flag for type 5. Other types change nothing.
     */
    private void markTipShown(HdPageItem pageItem) {
        HdMgr hdMgr = BTEngine.singleton().getHdMgr();
        long uid = hdMgr.getHdUid();
        HdTipConfig hdTipConfig = hdMgr.getHdTipConfig(uid);

        switch (pageItem.getType()) {
            case 2: {
                hdTipConfig.setShowedEnglishEdifyTip(true);
                break;
            }
            case 1:
            case 3: {
                hdTipConfig.setShowedSinologyEdifyTip(true);
                break;
            }
            case 5: {
                hdTipConfig.setShowedHabitTip(true);
                break;
            }
        }
    }

    /**
     * Types 2 and 3 share the pre-education default, type 1 gets the story text, type 5 the habit
     * text, and type 0 and any unknown type the child-song text.
     */
    private String getDefaultTip(HdPageItem pageItem) {
        switch (pageItem.getType()) {
            case 2: {
                return itemView.getContext().getString(R.string.str_Hd_pre_education_default_tip);
            }
            case 3: {
                return itemView.getContext().getString(R.string.str_Hd_pre_education_default_tip);
            }
            case 1:
                return itemView.getContext().getString(R.string.str_hd_story_message);
            case 5: {
                return itemView.getContext().getString(R.string.str_hd_habit_default_tip);
            }
            case 0: {
                return itemView.getContext().getString(R.string.str_hd_child_song_message);
            }
            default:
                return itemView.getContext().getString(R.string.str_hd_child_song_message);
        }
    }

    public static int getLayoutId() {
        return R.layout.item_hd_page_head;
    }
}
