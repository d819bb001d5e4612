/*
 * Builds the welcome screen: a looping, auto-scrolling three-page guide pager with a dot
 * indicator, login and register buttons, and, when the user is not logged in, a phone-entry panel.
 * The constructor reads the engine config to decide whether the guide runs and whether the phone
 * panel starts visible. It wires the buttons to onClick, which forwards to the host's
 * OnWelcomeClickListener and then clears the first-start flag. Page changes update the indicator
 * and send analytics, using pageStartTime and lastPage, which the page listener and resume()
 * share. The host drives the auto-scroll timer through pause(), resume() and destroy().
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.AliAnalytics;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.mall.view.AutoScrollViewPager;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public class Welcome extends LinearLayout implements View.OnClickListener {

    /**
     * Callbacks the host implements; onClick and the area-code label call them only when a
     * listener was passed to the constructor.
     */
    public interface OnWelcomeClickListener {
        void onRegister();
        void onRegister(String phone, EditText editText, String code);
        void onStart();
        void onShowSigin();
        void onAddEnterLog();
        void onQbbLogin();
        void onAreaChoose();
    }

    private Context context;
    private OnWelcomeClickListener clickListener;
    private GuidePagerAdapter adapter;
    private AutoScrollViewPager viewPager;
    private Indicator indicator;
    private EditText phoneEdit;
    private MonitorTextView areaCodeTv;
    private Button registerButton;
    private Button signQbbButton;
    /**
     * Guide page index (0 to 2) whose reading time is still open; -1 until the first page
     * selection is logged, so no read event is sent for a page that was never timed.
     */
    private int lastPage = -1;
    /**
     * Moment the current guide page began to be counted; reset on each logged page change and on
     * resume().
     */
    private long pageStartTime;
    /**
     * Phone-entry panel, looked up only when the user is not logged in; it stays null otherwise,
     * and isRegisterVisible() relies on that.
     */
    private View startView ;

    /**
     * The version and pageversion arguments go only to the config's guide-update check; together
     * with the first-start flag they decide whether the guide pager gets an adapter and starts
     * auto-scrolling.
     */
    public Welcome(Context context, int version, int pageversion, OnWelcomeClickListener listener) {
        super(context);
        this.context = context;
        clickListener = listener;
        View v = LayoutInflater.from(context).inflate(R.layout.welcome, this, true);
        Button login = (Button) v.findViewById(R.id.btn_login);
        Button reg = (Button) v.findViewById(R.id.btn_reg);
        login.setOnClickListener(this);
        reg.setOnClickListener(this);
        indicator = (Indicator) v.findViewById(R.id.indicator);
        viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
        pageStartTime = System.currentTimeMillis();
        // Listener for page changes; only onPageSelected does work, since the indicator and
        // analytics need just the settled page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    // The pager position is reduced modulo 3, so the indicator always shows one of
                    // the three dots even though the adapter reports over a million positions.
                    indicator.setCurrentPage(getPageIndex(position), R.drawable.page_welcome_indicator_focused,
                            R.drawable.page_welcome_indicator_unfocused);
                    // Analytics run only while the welcome view is visible and attached, so page
                    // changes made while it is hidden or detached are not counted as views.
                    if (getVisibility() == VISIBLE && getParent() != null){
                        long now = System.currentTimeMillis();
                        long pageTime = now - pageStartTime;
                        AliAnalytics.logLoginV3(getPageName(), "Guide_View", null, AliAnalytics.getLoginLogExtInfo(String.valueOf(getPageIndex(position)), null, null));
                        // The previous page's reading time is logged only after a first page has
                        // been recorded. For example, a page selected 4200 ms after the last
                        // change reports 4200 for lastPage.
                        if (lastPage >= 0) {
                            AliAnalytics.logLoginV3(getPageName(), "Guide_Page_Read", null, AliAnalytics.getLoginLogExtInfo(String.valueOf(lastPage), null, String.valueOf(pageTime)));
                        }
                        lastPage = getPageIndex(position);
                        pageStartTime = System.currentTimeMillis();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        boolean firstStart = BTEngine.singleton().getConfig().IsFirstStart();
        boolean isGuideUpdated = BTEngine.singleton().getConfig().isGuideUpdated(version, pageversion);
        // With neither a first start nor a guide update, no adapter is attached and the indicator
        // is hidden, so the pager stays empty.
        if (!firstStart && !isGuideUpdated) {
            setIndicatorVisible(false);
        } else {
            // The "Guide Show" funnel event is sent only on the first start, not when the guide is
            // shown again after an update.
            if (firstStart) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Type", "Guide Show");
                Flurry.logEvent("Register Percentage", map);
            }
            adapter = new GuidePagerAdapter();
            viewPager.setAdapter(adapter);
            // start near the middle of the looping pager so it can scroll both ways
            viewPager.setCurrentItem(624999);

            viewPager.setInterval(3000);
            viewPager.startAutoScroll();
            setIndicatorVisible(true);
        }

        // The phone panel and its controls are set up only for a user who is not logged in;
        // phoneEdit, areaCodeTv and registerButton stay null otherwise.
        if (!BTEngine.singleton().isLogin()) {
            startView = findViewById(R.id.start);
            // The panel consumes every touch it receives (returns true), so touches do not fall
            // through to the pager behind it, and tapping it hides the soft keyboard.
            startView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (view.getId() != R.id.edit_phone_layout && view.getId() != R.id.btn_register) {
                            hideKeyboard(phoneEdit);
                    }
                    return true;
                }
            });
            areaCodeTv = (MonitorTextView)findViewById(R.id.tv_code);
            areaCodeTv.setBTText(getResources().getString(R.string.str_china_phone1));
            areaCodeTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null) {
                        clickListener.onAreaChoose();
                    }
                }
            });
            registerButton = (Button) startView.findViewById(R.id.btn_register);
            registerButton.setOnClickListener(this);
            // Register starts disabled and the text watcher below turns it on once the phone field
            // holds text.
            registerButton.setEnabled(false);
            signQbbButton = (Button) startView.findViewById(R.id.btn_sign_qbb6);
            signQbbButton.setOnClickListener(this);

            phoneEdit = (EditText) startView.findViewById(R.id.phone_edit);
            phoneEdit.setCursorVisible(false);
            // The cursor stays hidden until the first finger-down on the field; returning false
            // lets the EditText still handle focus and the keyboard itself.
            phoneEdit.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() ==  MotionEvent.ACTION_DOWN){
                        phoneEdit.setCursorVisible(true);
                    }
                    return false;
                }
            });
            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Register is enabled for any non-empty input and disabled again when the
                    // field is cleared; the digits are not checked here.
                    if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(phoneEdit.getText().toString())){
                      registerButton.setEnabled(true);
                    } else {
                        registerButton.setEnabled(false);
                    }
                }
            });
            // While the guide is on show, the panel is laid out but invisible, so the guide pages
            // can be seen; the login button fades it in later.
            if (firstStart || isGuideUpdated) {
                startView.setVisibility(INVISIBLE);
            } else {
                startView.setVisibility(VISIBLE);
            }
        }

        // Three dots, matching the modulo 3 in getPageIndex().
        indicator.setPageCount(3, R.drawable.page_welcome_indicator_focused,
                R.drawable.page_welcome_indicator_unfocused,
                getResources().getDimensionPixelSize(R.dimen.indicator_left_margin));
    }
    /**
     * Showing turns INVISIBLE or GONE into VISIBLE; hiding uses GONE, so the indicator then takes
     * no layout space.
     */
    private void setIndicatorVisible(boolean visible) {
        if(indicator == null)
            return;
        if (visible) {
            if (indicator.getVisibility() == INVISIBLE || indicator.getVisibility() == GONE)
                indicator.setVisibility(VISIBLE);
        } else {
            if(indicator.getVisibility() == VISIBLE)
                indicator.setVisibility(GONE);
        }
    }


    /**
     * Dispatches by view id. Whichever branch runs, the final lines record guide page version 4
     * and clear the first-start flag, so any tap marks the guide as seen.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_sign_qbb6) {
            if (clickListener != null) {
                clickListener.onQbbLogin();
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "Start By Qbb6");
            Flurry.logEvent("Register Percentage", map);
        } else if (view.getId() == R.id.btn_register) {
            if (clickListener != null) {
                // The phone is trimmed and the leading "+" is removed from the area-code label, so
                // a label of "+44" reaches onRegister as "44". The EditText is passed along as
                // well.
                String phone = phoneEdit.getText().toString().trim();
                String code = areaCodeTv.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    code = code.replace("+", "");
                }
                clickListener.onRegister(phone, phoneEdit, code);
            }
        } else if (view.getId() == R.id.btn_login) {
            if (clickListener != null) {
                clickListener.onAddEnterLog();
            }
            // A user who is not logged in gets the inline phone panel only when authentication is
            // done and the device is new; otherwise the host's sign-in screen is requested.
            if (!BTEngine.singleton().isLogin()) {
                boolean isAuth = BTEngine.singleton().isAuthDone() || BTEngine.singleton().isAuth();
                Config config = BTEngine.singleton().getConfig();
                boolean isNew = config.isNewDevice();
                if( isAuth && isNew)
                {
                    Animation  animation = AnimationUtils.loadAnimation(getContext(), R.anim.login_fadein);
                    startView.startAnimation(animation);
                    startView.setVisibility(VISIBLE);
                }else{
                    if (clickListener != null){
                        clickListener.onShowSigin();
                    }
                }

            } else {
                if (clickListener != null) {
                    clickListener.onStart();
                }
            }
            // The "Start Now" funnel event is logged whether the panel opened, sign-in was
            // requested or onStart ran.
            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "Start Now");
            Flurry.logEvent("Register Percentage", map);
        } else  if(view.getId() == R.id.btn_reg){
            if (clickListener != null) {
                clickListener.onRegister();
            }
        }

        Config config = BTEngine.singleton().getConfig();
        config.setGuidePageVersion(4);
        config.setFirstStart(false);
    }

    /**
     * Pager adapter that fakes an endless loop: a very large count with each position mapped onto
     * one of three guide pages.
     */
    class GuidePagerAdapter extends PagerAdapter {

        private GuidePagerAdapter() {
        }

        /**
         * POSITION_NONE makes the pager drop and re-create every page when the data set changes,
         * instead of reusing cached pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // 1250000 positions; starting at 624999 leaves over 600000 swipes in each direction,
            // so the end is effectively never reached.
            return 1250000;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, so the title image may have no layout params yet; in that
            // case new centered wrap-content params are made.
            View view = LayoutInflater.from(context).inflate(R.layout.view_welcome_guide, null);
            ImageView ivBg = (ImageView) view.findViewById(R.id.iv_welcome_bg);
            ImageView ivTitle = (ImageView) view.findViewById(R.id.iv_welcome_title);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivTitle.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
            }
            // On screens taller than 1920 px the title sits 100 dp from the top, otherwise 76 dp.
            int screenHeight = ScreenUtils.getScreenHeight(getContext().getApplicationContext());
            if (screenHeight > 1920) {
                params.topMargin = ScreenUtils.dp2px(getContext(),100);
            } else {
                params.topMargin = ScreenUtils.dp2px(getContext(), 76);
            }

            view.setLayoutParams(new ViewPager.LayoutParams());

            // Position 624999 gives index 0 (624999 = 3 × 208333), so the first page shown is
            // welcome_1; 625000 gives index 1 and welcome_2.
            switch (getPageIndex(position)) {
                case 0:
                    ivBg.setImageResource(R.drawable.welcome_1);
                    ivTitle.setImageResource(R.drawable.welcome_title_1);
                    break;
                case 1:
                    ivBg.setImageResource(R.drawable.welcome_2);
                    ivTitle.setImageResource(R.drawable.welcome_title_2);
                    break;
                case 2:
                    ivBg.setImageResource(R.drawable.welcome_3);
                    ivTitle.setImageResource(R.drawable.welcome_title_3);
                    break;
            }
            // The view is added to the container and also returned as the page key, which is why
            // isViewFromObject compares by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Stops the timer and detaches the adapter so the pager drops its pages; the pager is not
     * restarted afterwards.
     */
    public void destroy() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
            viewPager.setAdapter(null);
        }
    }

    public void pause(){
        if(viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * Resetting pageStartTime keeps the paused time out of the next "Guide_Page_Read" duration.
     */
    public void resume(){
        if(viewPager != null) {
            viewPager.startAutoScroll();
            pageStartTime = System.currentTimeMillis();
        }
    }

    public boolean isRegisterVisible(){
        if (startView != null && startView.getVisibility() == VISIBLE) {
            return  true;
        }
        return false;
    }

    /**
     * Maps any pager position to 0, 1 or 2; for example 7 gives 1.
     */
    private int getPageIndex(int position) {
        return position % 3;
    }
    private String getPageName() {
        return "Login";
    }
    private void hideKeyboard(EditText edit) {
        KeyBoardUtils.hideSoftKeyBoard(getContext(), edit);
    }

    /**
     * Replaces the area-code label only for a non-empty code, formatted through str_area_code. It
     * depends on the not-logged-in setup, because areaCodeTv is assigned only there.
     */
    public void setIntelInfo(String strphCode) {
        if(!TextUtils.isEmpty(strphCode)){
            areaCodeTv.setBTText(context.getResources().getString(R.string.str_area_code, strphCode));
        }
    }
}
