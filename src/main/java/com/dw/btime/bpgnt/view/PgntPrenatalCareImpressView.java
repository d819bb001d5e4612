/*
 * Shows an impression text that is cut to three lines, with an open/close button, when it runs
 * longer. setInfo stores the group and the fold state and sets the text, then a posted check of
 * the laid-out line count decides whether the button is needed. The button's click handler and
 * that check both go through setImpressExpanded. It sets the line limit and the button's label and
 * icon, and tells the check listener only of user taps.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class PgntPrenatalCareImpressView extends RelativeLayout {

    private TextView impressTv;
    private TextView operTv;

    private PgntPrenatalCareItemView.OnPgntCheckListener checkListener;
    private PgntPrenatalCareImgView.OnToggleListener toggleListener;
    /**
     * Fold state shared by setInfo and the button handler; flipped after each tap's views are
     * updated.
     */
    private boolean expanded;
    private int index;
    private long groupId;

    public PgntPrenatalCareImpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        impressTv = (TextView) findViewById(R.id.impress_value);
        operTv = (TextView) findViewById(R.id.oper_tv);
        operTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the old state to pick the new one and passes showAnim true, so
                // checkListener.onImpressExpand is told of each tap.
                if(expanded){
                    setImpressExpanded(false,true);
                }else{
                    setImpressExpanded(true,true);
                }
                expanded = !expanded;
            }
        });
    }

    public void setInfo(String impress,boolean expanded,int index,long groupId){
        this.index = index;
        this.groupId = groupId;
        this.expanded = expanded;
        // A null or empty impress leaves whatever text the view already shows.
        if(!TextUtils.isEmpty(impress)){
            impressTv.setText(impress);
        }
        updateExpandButton(expanded);
    }

    private void updateExpandButton(final boolean expanded) {
        if (impressTv != null) {
            // Posted so the line count is read after the new text has been laid out; before
            // layout, getLineCount can still reflect the old text or return zero.
            impressTv.post(new Runnable() {
                @Override
                public void run() {
                    // Three lines or fewer need no button; longer text shows the button and
                    // applies the stored state without a callback.
                    if (impressTv.getLineCount() <= 3) {
                        setOperTvVisible(false);
                    } else {
                        setOperTvVisible(true);
                        setImpressExpanded(expanded ,false);
                    }
                }
            });
        }
    }

    private void setOperTvVisible(boolean visible){
        if(operTv != null){
            int currentVisible = operTv.getVisibility();
            if(visible){
                if(currentVisible == View.INVISIBLE || currentVisible == View.GONE){
                    operTv.setVisibility(View.VISIBLE);
                }
            }else{
                if(currentVisible == View.VISIBLE){
                    operTv.setVisibility(View.GONE);
                }
            }
        }
    }


    public void setOnPgntCheckListener(PgntPrenatalCareItemView.OnPgntCheckListener checkListener) {
        this.checkListener = checkListener;
    }


    public void setListener(PgntPrenatalCareImgView.OnToggleListener listener) {
        this.toggleListener = listener;
    }

    private void setOperState(boolean expanded){
        if(operTv == null){
            return;
        }
        Drawable operDrawale;
        if(expanded){
            operDrawale = getResources().getDrawable(R.drawable.ic_pgnt_check_arrow_pull_up);
            operTv.setText(R.string.str_pgnt_close);
        }else{
            operDrawale = getResources().getDrawable(R.drawable.ic_pgnt_check_arrow_pull_down);
            operTv.setText(R.string.str_pgnt_open);
        }
        if(operDrawale != null){
            operDrawale.setBounds(0, 0,
                    operDrawale.getMinimumWidth(), operDrawale.getMinimumHeight());
            operTv.setCompoundDrawables(null, null, operDrawale, null);
        }
    }

    private void setImpressTvState(boolean expanded){
        if(impressTv == null){
            return;
        }
        if(expanded){
            // Integer.MAX_VALUE lifts the line limit; collapsed text is held to the same three
            // lines that updateExpandButton uses as its threshold.
            impressTv.setMaxLines(Integer.MAX_VALUE);
        }else {
            impressTv.setMaxLines(3);
        }

    }

    private void setImpressExpanded(boolean expanded,boolean showAnim){
        setOperState(expanded);
        setImpressTvState(expanded);
        if(showAnim && checkListener != null){
            checkListener.onImpressExpand(expanded,groupId);
        }
    }
}
