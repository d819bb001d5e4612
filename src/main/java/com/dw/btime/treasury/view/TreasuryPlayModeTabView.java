/*
 * A two-tab switch between phone and AI play modes whose children come from XML and are looked up
 * in onFinishInflate. The selection lives in currentItem. setCurrentItem first resets both tabs to
 * white text with hidden indicators, then highlights the chosen tab's text and shows its
 * indicator. A tab click selects that tab and then notifies the listener. After inflation the
 * phone tab starts selected.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

public class TreasuryPlayModeTabView extends RelativeLayout {

    public static final int S_TAB_PHONE = 0;
    public static final int S_TAB_AI = 1;
    private View phoneView;
    private TextView phoneModeText;
    private View aiView;
    private TextView aiModeText;

    private View phoneIndicatorView;
    private View aiIndicatorView;

    /**
     * Defaults to 0, the phone tab, which matches the selection made at the end of
     * onFinishInflate.
     */
    private int currentItem;

    private int selectedTextColor;
    private int unselectedTextColor;

    private OnTabClickListener onTabClickListener;

    /**
     * These constructors look up no children, so setCurrentItem only works after onFinishInflate
     * has filled the view fields.
     */
    public TreasuryPlayModeTabView(Context context) {
        super(context);
    }

    public TreasuryPlayModeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TreasuryPlayModeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        phoneView = findViewById(R.id.phone_view);
        phoneModeText = (TextView) findViewById(R.id.phone_mode_tv);
        aiView = findViewById(R.id.ai_view);
        aiModeText = (TextView) findViewById(R.id.ai_mode_tv);

        phoneIndicatorView = findViewById(R.id.phone_indicator_view);
        aiIndicatorView = findViewById(R.id.ai_indicator_view);

        // The tab is selected before the listener runs, so a listener calling getCurrentItem
        // already sees the new tab.
        phoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(S_TAB_PHONE);
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(S_TAB_PHONE);
                }
            }
        });

        aiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(S_TAB_AI);
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(S_TAB_AI);
                }
            }
        });

        // The colors must be read before the setCurrentItem call below, which applies them; until
        // then both are 0.
        selectedTextColor = getResources().getColor(R.color.Y1);
        unselectedTextColor = getResources().getColor(R.color.white);

        setCurrentItem(S_TAB_PHONE);
    }

    /**
     * Both tabs are reset first so exactly one stays highlighted after a switch.
     */
    private void resetTabStyles() {
        phoneModeText.setTextColor(unselectedTextColor);
        aiModeText.setTextColor(unselectedTextColor);

        BTViewUtils.setViewInVisible(phoneIndicatorView);
        BTViewUtils.setViewInVisible(aiIndicatorView);
    }

    /**
     * Any value other than S_TAB_PHONE shows the AI tab, e.g. 5 highlights AI but is stored as 5.
     * This method does not call the listener, so selections made in code are not reported.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        resetTabStyles();
        if (this.currentItem == S_TAB_PHONE) {
            showPhoneTab();
        } else {
            showAiTab();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private void showPhoneTab() {
        BTViewUtils.setViewVisible(phoneIndicatorView);
        phoneModeText.setTextColor(selectedTextColor);
    }

    private void showAiTab() {
        BTViewUtils.setViewVisible(aiIndicatorView);
        aiModeText.setTextColor(selectedTextColor);
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * 监听tab被点击事件
     *
     * @param onTabClickListener
     */
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }
}
