/*
 * Hosts the search screen: one edit field above a container where the hot-key, category-history
 * and result fragments take turns. The launch intent's "extra_router" value picks the start page.
 * 0 opens hot keys, and 17 opens a category named by "extra_category_type". handleBack reads the
 * same value to decide between returning to hot keys and closing. Each show method hides the other
 * two fragments, creates or refreshes its own, and sets currentFragment. The hot-key and category
 * show methods also set searchType, which search() reads for analytics, recent history and the
 * result query. Hot-key replies fill hintCache by hot-key type, and applyHint puts the cached or
 * fallback hint in the field.
 */
package com.dw.btime.treasury.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SparseArrayCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.library.LibSearchKeyListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.MonitorEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchContainerActivity extends BaseActivity {
    public static final int TYPE_SEARCH_RECIPE = 4; //搜菜谱
    public static final int TYPE_SEARCH_QUESTION_ANSWER = 256; // 搜答疑

    /**
     * 0 while hot keys are shown, otherwise the current category type. Only a non-zero value makes
     * search() store the key in recent history.
     */
    private int searchType = 0;
    /**
     * Read only for router 17, and passed to the result fragment only when it is first created.
     */
    private boolean fromHd;

    private MonitorEditText searchEditText;
    private View clearButton;
    private View focusView;
    private SearchHotKeyFragment hotKeyFragment;
    private SearchCategoryFragment categoryFragment;
    private SearchResultFragment resultFragment;
    /**
     * The fragment shown last. search() logs under its page name, and handleBack compares it with
     * hotKeyFragment.
     */
    private BaseFragment currentFragment;
    /**
     * Each show method moves its fragment's tag to the end, so every tag appears at most once,
     * ordered by when it was last shown.
     */
    private List<String> fragmentTagStack;
    /**
     * Maps a hot-key type from SearchCategoryFragment.getHotKeyType to the last default keyword
     * received. The hot-key page uses key 0.
     */
    private SparseArrayCompat<String> hintCache;
    /**
     * Set by setHotKeyTrackApiList, and reported each time the field becomes empty.
     */
    private List<AdTrackApi> hotKeyTrackApis;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_home);
        fragmentTagStack = new ArrayList<String>();
        hintCache = new SparseArrayCompat<>();
        initViews();
        // After recreation the fragment manager restores the old fragments into the container
        // while the fields here are still null. Removing them stops new instances from stacking on
        // top of them.
        if (savedInstanceState != null) {
            FragmentManager restoredFm = getSupportFragmentManager();
            List<Fragment> restored = restoredFm.getFragments();
            if (restored != null && !restored.isEmpty()) {
                FragmentTransaction removeTrans = restoredFm.beginTransaction();
                for (Fragment fragment : restored) {
                    if (fragment != null && fragment.getId() == R.id.layout_search_fragment) {
                        removeTrans.remove(fragment);
                    }
                }
                removeTrans.commit();
            }
        }
        Intent intent = getIntent();
        if(null != intent){
            // A missing router means 0. Any value other than 0 or 17 shows no fragment.
            int router = intent.getIntExtra("extra_router",0);
            switch (router){
                case 0:// 显示热搜页面
                    showHotKeyFragment();
                    break;
                case 17:// 跳转到二级搜索页
                    fromHd = intent.getBooleanExtra("extra_from_hd", false);
                    // -1 when the extra is absent, which passes through getHotKeyType as -1.
                    int type = intent.getIntExtra("extra_category_type", -1);
                    showCategoryFragment(type);
                    break;
                default:
                    break;
            }
        }else{
            finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only these two fragments have a no-argument onVisible. The category fragment is
        // refreshed through showCategoryFragment.
        if(currentFragment instanceof SearchHotKeyFragment){
            ((SearchHotKeyFragment)currentFragment).onVisible();
        }else if(currentFragment instanceof SearchResultFragment){
            ((SearchResultFragment)currentFragment).onVisible();
        }

        if (searchEditText != null) {
            //延迟弹出软键盘
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchEditText.hasFocus()) {
                        KeyBoardUtils.showSoftKeyBoard(searchEditText);
                    }
                }
            }, 50);
        }
    }

    /**
     *  处理在线热词
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/search/hot/keys/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The reply's "type" is a hot-key type, or -1 if absent. setSearchHint caches only
                // values of 0 or more.
                int type = message.getData().getInt("type", -1);
                if (isMessageOK(message)) {
                    LibSearchKeyListRes data = (LibSearchKeyListRes) message.obj;
                    if (data != null) {
                        String defaultKey = data.getDefaultKey();
                        setSearchHint(type,defaultKey);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void initViews() {
        findViewById(R.id.search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        focusView = findViewById(R.id.focus_view);
        searchEditText = (MonitorEditText) findViewById(R.id.key_et);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action does what the search button does, and also drops
                // focus and hides the keyboard. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    focusView.requestFocus();
                    KeyBoardUtils.hideSoftKeyBoard(SearchContainerActivity.this, searchEditText);
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any path that empties the field, including the clear button, hides the clear
                // button and reports the hot-key tracking list.
                if (TextUtils.isEmpty(s)) {
                    BTViewUtils.setViewGone(clearButton);
                    //处理上报
                    if (hotKeyTrackApis != null) {
                        AdMonitor.addMonitorLog(SearchContainerActivity.this, hotKeyTrackApis, 1);
                    }
                } else if (searchEditText.hasFocus()) {
                    BTViewUtils.setViewVisible(clearButton);
                }
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (searchEditText != null) {
                    if (!searchEditText.hasFocus()) {
                        BTViewUtils.setViewGone(clearButton);
                    } else if (!TextUtils.isEmpty(searchEditText.getEditableText())) {
                        BTViewUtils.setViewVisible(clearButton);
                    }
                }
            }
        });
        clearButton = findViewById(R.id.btn_clean);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchKey(null);
            }
        });
    }

    private void performSearch() {
        Editable editable = searchEditText.getText();
        // With no input, the visible hint is searched instead, unless it is one of the three
        // fallback prompts, which only show a tip. For example, a hot-key hint of "abc" fills the
        // field with "abc" and searches in "Default_Key" mode.
        if (TextUtils.isEmpty(editable)) {
            CharSequence searchHint = searchEditText.getHint();
            if (TextUtils.equals(searchHint, getResources().getString(R.string.please_input_keyword))
                    || TextUtils.equals(searchHint, getResources().getString(R.string.str_search_food_default))
                    || TextUtils.equals(searchHint, getResources().getString(R.string.str_search_album_default))) {
                CommonUI.showTipInfo(this, getResources().getString(R.string.str_community_search_empty_tip));
                return;
            }
            // Putting the hint in the field keeps the shown text equal to the searched key.
            searchEditText.setText(searchHint);
            search("Default_Key", searchHint);
        } else {
            search("Input", editable);
        }
    }

    private void handleBack() {

        Intent intent = getIntent();
        // Router 0: back from a result or category page returns to hot keys with an empty field,
        // and back from hot keys closes. Router 17 always closes.
        int extra = intent.getIntExtra("extra_router",0);
        if(0 == extra){
            if (currentFragment == hotKeyFragment) {
                KeyBoardUtils.hideSoftKeyBoard(searchEditText);
                finish();
            } else {
                searchEditText.requestFocus();
                setSearchKey(null);
                showHotKeyFragment();
            }
        }else if(17 == extra){
            KeyBoardUtils.hideSoftKeyBoard(searchEditText);
            finish();
        }
    }

    public void search(String mode, CharSequence key) {
        search(mode, null, key);
    }

    /**
     * python is forwarded as the third analytics argument, and the two-argument overload passes
     * null. An empty key only shows an error.
     */
    public void search(String mode, String python, CharSequence key) {
        if (!TextUtils.isEmpty(key)) {
            if (currentFragment != null) {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Search_Mode", mode);
                properties.put("Key_Words", key.toString());
                // Logged under the page name of the fragment shown before the switch, such as the
                // category page.
                AliAnalytics.logParentingV3(currentFragment.getPageName(), "Search", python, properties);
            }

            // Searches from the hot-key page, where searchType is 0, are not added to history.
            if (searchType != 0) {
                BTEngine.singleton().getTreasuryMgr().addRecentData(searchType,key);
            }

            showResultFragment(searchType, key);
        } else {
            CommonUI.showError(this, getString(R.string.please_input_keyword));
        }
    }

    public void showHotKeyFragment() {
        searchType = 0;
        if (hintCache != null) {
            // Cache key 0 matches getHotKeyType(0). Passing false means a missing cached hint
            // clears the hint instead of using a fallback.
            applyHint(hintCache.get(searchType), false);
        }
        if (fragmentTagStack != null) {
            String tag = SearchHotKeyFragment.class.getSimpleName();
            // Removing first and then adding moves the tag to the end without duplicating it.
            fragmentTagStack.remove(tag);
            fragmentTagStack.add(tag);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        if (categoryFragment != null) {
            trans.hide(categoryFragment);
        }
        if (resultFragment != null) {
            trans.hide(resultFragment);
        }
        if (hotKeyFragment == null) {
            hotKeyFragment = SearchHotKeyFragment.newInstance();
        } else {
            // A new instance is refreshed by its own lifecycle once added. An existing one is told
            // it is visible again.
            hotKeyFragment.onVisible();
        }
        if (hotKeyFragment.isAdded()) {
            // commitAllowingStateLoss lets fragments switch even after state is saved, at the cost
            // of that transaction possibly not being restored.
            trans.show(hotKeyFragment).commitAllowingStateLoss();
        } else {
            trans.add(R.id.layout_search_fragment, hotKeyFragment).commitAllowingStateLoss();
        }
        currentFragment = hotKeyFragment;
    }

    public void showCategoryFragment(int type){
        searchType = type;
        String hint = null;
        if (hintCache != null) {
            // Looks up the cache by hot-key type. For example, category 32 reads key 5.
            hint = hintCache.get(SearchCategoryFragment.getHotKeyType(searchType));
            // Recipe and Q&A categories always get an empty hint, whatever is cached.
            if(searchType == TYPE_SEARCH_QUESTION_ANSWER || searchType == TYPE_SEARCH_RECIPE) {
                searchEditText.setHint(null);
            }else{
                applyHint(hint, false);
            }

        }
        if (fragmentTagStack != null) {
            String tag = SearchCategoryFragment.class.getSimpleName();
            fragmentTagStack.remove(tag);
            fragmentTagStack.add(tag);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        if (hotKeyFragment != null) {
            trans.hide(hotKeyFragment);
        }
        if (resultFragment != null) {
            trans.hide(resultFragment);
        }
        if (categoryFragment == null) {
            // A new fragment requests its hot key itself in onActivityCreated. A reused one
            // reloads history and asks again only when nothing is cached.
            categoryFragment = SearchCategoryFragment.newInstance(type);
        } else {
            categoryFragment.onVisible(searchType); //显示历史记录
            if(TextUtils.isEmpty(hint)){
                categoryFragment.requestHintText(type);
            }
        }
        if (categoryFragment.isAdded()) {
            trans.show(categoryFragment).commitAllowingStateLoss();
        } else {
            trans.add(R.id.layout_search_fragment, categoryFragment).commitAllowingStateLoss();
        }
        currentFragment = categoryFragment;
    }

    private void showResultFragment(int type, CharSequence key) {
        if (fragmentTagStack != null) {
            String tag = SearchResultFragment.class.getSimpleName();
            fragmentTagStack.remove(tag);
            fragmentTagStack.add(tag);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        if (hotKeyFragment != null) {
            trans.hide(hotKeyFragment);
        }
        if (categoryFragment != null) {
            trans.hide(categoryFragment);
        }
        if (resultFragment == null) {
            // type, key and fromHd reach only the first instance. Later searches reuse it through
            // search(type, key), so fromHd stays as first set.
            resultFragment = SearchResultFragment.newInstance(type, key,fromHd);
        } else {
            resultFragment.search(type, key);
        }
        if (resultFragment.isAdded()) {
            trans.show(resultFragment).commitAllowingStateLoss();
        } else {
            trans.add(R.id.layout_search_fragment, resultFragment).commitAllowingStateLoss();
        }
        currentFragment = resultFragment;
    }

    public static Intent buildIntentToHotKey(Context context) {
        Intent intent = new Intent(context, SearchContainerActivity.class);
        intent.putExtra("extra_router",0);
        return intent;
    }

    public static Intent buildIntentToCategorySearch(Context context,int type,boolean fromHd) {
        Intent intent = new Intent(context, SearchContainerActivity.class);
        intent.putExtra("extra_router",17);
        intent.putExtra("extra_category_type",type);
        intent.putExtra("extra_from_hd", fromHd);
        return intent;
    }

    /**
     * Without the fromHd extra, onCreate reads false.
     */
    public static Intent buildIntentToCategorySearch(Context context,int type) {
        Intent intent = new Intent(context, SearchContainerActivity.class);
        intent.putExtra("extra_router",17);
        intent.putExtra("extra_category_type",type);
        return intent;
    }

    public void setSearchHint(int type,String defaultKey) {
        // The hint changes at once only when the reply matches the active category. For example,
        // on food (32 → 5) a reply of type 5 updates the field, while a type 0 reply is only
        // cached for the hot-key page.
        int hotKeyType = SearchCategoryFragment.getHotKeyType(searchType);
        if (hotKeyType == type) {
            applyHint(defaultKey, true);
        }
        if (hintCache != null && type >= 0) {
            hintCache.put(type, defaultKey);
        }
    }

    /**
     * @param defaultKey 热词
     * @param lastIfEmpty 热词为空时是否使用默认提示
     */
    private void applyHint(String defaultKey, boolean lastIfEmpty) {
        if (searchEditText != null) {
            //在线热词通道为空取默认热词
            if (lastIfEmpty && TextUtils.isEmpty(defaultKey)) {
                if (searchType == 32) {
                    searchEditText.setHint(R.string.str_search_food_default);
                } else if (searchType == 16) {
                    searchEditText.setHint(R.string.str_search_album_default);
                } else {
                    searchEditText.setHint(R.string.please_input_keyword);
                }
                //不为空使用
            } else {
                searchEditText.setHint(defaultKey);
            }
        }
    }

    public void setSearchKey(String key) {
        if (searchEditText != null) {
            searchEditText.setText(key);
            // Keeps the caret at the end of the new text.
            searchEditText.setSelection(searchEditText.getText().length());
            // A non-empty key takes focus off the field. A null key clears it and opens the
            // keyboard. An empty string does neither.
            if (!TextUtils.isEmpty(key)) {
                focusView.requestFocus();
            }
        }
        if (key == null) {
            KeyBoardUtils.showSoftKeyBoard(this, searchEditText);
        }
    }

    public void setHotKeyTrackApiList(List<AdTrackApi> list) {
        hotKeyTrackApis = list;
    }

    public View getTextView() {
        return searchEditText;
    }

    public View getFocusView() {
        return focusView;
    }

    public View getClearImg() {
        return clearButton;
    }
}
