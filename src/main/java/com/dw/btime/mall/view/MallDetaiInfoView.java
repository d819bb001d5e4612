/*
 * Builds the product-detail info block from a layout: rows for photos, parameters, a
 * global-purchase question and comments, plus a good-review percentage. setItem fills the
 * percentage, the question row's visibility and the parameter rows from a detail info object.
 * onClick opens or closes the parameter list and forwards row taps to the
 * OnDetailInfoClickListener given to the constructor, identified by the row's layout id. The two
 * arrow animations are built once in the constructor and reused on every toggle.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.commons.MKeyValue;

/**
 * 商品参数详情界面
 * */
public class MallDetaiInfoView extends LinearLayout implements View.OnClickListener {

    private View photosLayout;//商品图片

    private View paramsLayout; //商品参数
    /**
     * Arrow beside the parameters row; its rotation shows whether the parameter list is open.
     */
    private  View paramArrow;
    private LinearLayout paramList;//参数列表

    private View questionLayout;//全球购问题

    private View commentLayout;//商品评论

    private TextView goodPercentText;//好评百分比

    /**
     * May be null; onClick then still toggles the parameter list but reports nothing.
     */
    private OnDetailInfoClickListener clickListener;
    private Animation expandAnimation;
    private Animation collapseAnimation;

    public MallDetaiInfoView(Context context, OnDetailInfoClickListener listener) {
        super(context);
        clickListener = listener;
        inflateViews(context);
        initAnimations();
    }

    private void inflateViews(Context context) {
        View container = getInflater(context).inflate(R.layout.mall_mommy_buy_detail_detail_info,
                this, true);

        photosLayout = container.findViewById(R.id.detail_photos_rl);
        photosLayout.setOnClickListener(this);

        paramsLayout = container.findViewById(R.id.detail_params_rl);
        paramsLayout.setOnClickListener(this);
        
        paramArrow = container.findViewById(R.id.detail_param_arrow_iv);

        questionLayout = container.findViewById(R.id.global_question_rl);
        questionLayout.setOnClickListener(this);

        commentLayout = container.findViewById(R.id.detail_comment_rl);
        commentLayout.setOnClickListener(this);

        goodPercentText = (TextView) container.findViewById(R.id.detail_commetn_good_percent);

        paramList = (LinearLayout) container.findViewById(R.id.detail_param_list_ll);
        // Registering a listener makes the list clickable, so taps on its blank area are consumed
        // here; onClick returns early for it without notifying the listener.
        paramList.setOnClickListener(this);//参数列表点击空处不作应
    }

    private void initAnimations() {
        // Rotates 0 to 90 degrees about the arrow's own centre; fillAfter keeps the final angle
        // after the 10 ms run, so the arrow stays turned while the list is open.
        expandAnimation = new RotateAnimation(0, 90,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        expandAnimation.setDuration(10);
        expandAnimation.setFillAfter(true);
        // Mirror of the expand rotation, bringing the arrow back from 90 to 0 degrees.
        collapseAnimation = new RotateAnimation(90, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        collapseAnimation.setDuration(10);
        collapseAnimation.setFillAfter(true);
    }

    /**
     * A null item leaves the view unchanged.
     */
    public void setItem(MallMommyBuyItemDetailInfo item) {
        if (item == null) {
            return;
        }
        // The question row shows only for global items that also carry a non-empty tip.
        questionLayout.setVisibility(item.global
                && !TextUtils.isEmpty(item.globalTip) ? VISIBLE : GONE);
        if (item.goodCommentCount > 0 && item.commentCount > 0) {
            // Multiplying by 100 before the float division keeps the fraction: 45 good of 50 total
            // gives 4500 / 50.0 = 90.0, which is passed with a literal percent sign into the
            // format string.
            float goodPercent = item.goodCommentCount * 100 / (float)item.commentCount;
            if (goodPercent == 0) {
                goodPercentText.setVisibility(View.GONE);
            } else {
                goodPercentText.setVisibility(View.VISIBLE);
                String text = getContext().getString(R.string.str_mall_detail_good_comment, goodPercent, "%");
                goodPercentText.setText(text);
            }
        } else {
            goodPercentText.setVisibility(View.GONE);
        }

        // A null or empty list leaves rows from an earlier call in place; otherwise old rows are
        // cleared first so repeated calls do not stack them.
        if (item.params != null && !item.params.isEmpty()) {
            paramList.removeAllViews();
            for (MKeyValue kv : item.params) {
                if (null == kv) {
                    continue;
                }
                // One inflated row per non-null key/value pair, key in the name view and value in
                // the value view, in list order.
                View paramView =
                        getInflater(getContext()).inflate(R.layout.mall_mommy_buy_detail_param_item,
                        null);
                ((TextView)paramView.findViewById(R.id.param_name)).setText(kv.getKey());
                ((TextView)paramView.findViewById(R.id.param_value)).setText(kv.getValue());
                paramList.addView(paramView);
            }
        }
    }

    /**
     * Returns null for a null context instead of throwing.
     */
    private static LayoutInflater getInflater(Context context) {
        if (context == null) {
            return null;
        }
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public void onClick(View v) {
        // -1 marks a click that must not reach the listener.
        int id = -1;
        if (v == photosLayout) {
            id = R.id.detail_photos_rl;
        } else if (v == paramsLayout) {
            // Only expanding reports the params id; collapsing just hides the list and turns the
            // arrow back, so the listener sees one event per opening.
            if (paramList.getVisibility() == View.GONE) {
                paramArrow.startAnimation(expandAnimation);
                paramList.setVisibility(View.VISIBLE);
                id = R.id.detail_params_rl;
            } else if (paramList.getVisibility() == View.VISIBLE) {
                paramArrow.startAnimation(collapseAnimation);
                paramList.setVisibility(View.GONE);
            }
        } else if (v == paramList){
            //参数列表点击空处不作处理
            return;
        } else if (v == questionLayout) {
            id = R.id.global_question_rl;
        } else {//是评论
            id = R.id.detail_comment_rl;
        }
        if (-1 != id && clickListener != null) {
            clickListener.onDetailClick(id);
        }
    }

    /**
     * Receives the layout id of the tapped row: photos, params (on expand only), global question
     * or comments.
     */
    public interface OnDetailInfoClickListener {
        void onDetailClick(int id);
    }
    
}
