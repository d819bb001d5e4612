/*
 * Shows a white card of daily meals for one baby at a time. A ViewPager holds one page per meal,
 * each page a horizontal row of recipe tiles, with an Indicator and a title view above it.
 * setDailyInfo picks the baby (from the saved baby id first, then from the flip-driven index) and
 * the meal page, then refreshes the adapter, which has no data of its own and reads babyMeal,
 * currentMealIndex, dailyInfo and babyId straight from the outer view. Tapping the title's right
 * text plays a two-half 3D flip, moves to the next baby and calls setDailyInfo again with the
 * stored item. Page changes, baby switches and addLog calls go to analytics through logTrack under
 * the page name given by setPageName.
 */
package com.dw.btime.treasury.recipe.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.library.LibRecipe;
import com.bravero.webser.library.api.LibRecipeBabyMeal;
import com.dw.btime.dto.library.LibRecipeMeal;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.Indicator;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class RecipeDailyFoodView extends RelativeLayout{
    private ViewPager viewPager;
    private RecipeModuleTitleView titleView;
    private Indicator indicator;
    private DailyFoodPagerAdapter adapter;
    private OnRecipeItemClickListener itemClickListener;
    private RecipeDailyFoodItem dailyInfo;
    private String pageName;
    /**
     * -1 means no baby has been chosen yet, which is the only case where setDailyInfo looks up the
     * saved dailyBabyId.
     */
    private int selectedBabyIndex = -1;
    private LibRecipeBabyMeal babyMeal;
    /**
     * Shared by the page listener, the adapter and setDailyInfo; it is the meal page currently
     * shown.
     */
    private int currentMealIndex = 0;
    private long babyId = 0;
    /**
     * Read once in the constructor; 0 skips the saved-baby lookup in setDailyInfo.
     */
    private long dailyBabyId;
    /**
     * Set by instantiateItem just before it builds a page's tiles, and read by createRecipeItem to
     * build the image key, so it only holds for the page being built.
     */
    private int currentMealType = 0;
    private boolean flipped;//当前是否反转了
    /**
     * The meal page that was shown before the latest flip, restored on the next flip; with two
     * babies, this returns each baby to the page it last showed.
     */
    private int lastMealIndex = 0;
    private boolean firstLoad = true;//首次加载时按服务器返回的currentMeal选中餐次
    private boolean switching = false;//手动切换宝宝操作
    private boolean animated = false;//已切换过宝宝，之后不再按currentMeal重新选中餐次

    public RecipeDailyFoodView(Context context) {
        this(context,null);
    }

    public RecipeDailyFoodView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RecipeDailyFoodView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_recipe_daily_food,this,true);
        viewPager = (ViewPager) findViewById(R.id.vp_recipe_daily_food);
        titleView = (RecipeModuleTitleView) findViewById(R.id.title_recipe_daily_food);
        indicator = (Indicator) findViewById(R.id.indicator);
        setBackgroundColor(Color.WHITE);
        adapter = new DailyFoodPagerAdapter();
        viewPager.setAdapter(adapter);
        // Pages within three of the current one stay instantiated, so swiping between nearby meals
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String actionDesc = null;
                // Moving to a higher index logs "left" and to a lower one "right"; for example 0
                // to 2 gives "left", and the same index gives null.
                if (position > currentMealIndex) {
                    actionDesc = "left";
                }else if (position < currentMealIndex) {
                    actionDesc = "right";
                }
                if (babyMeal != null){
                    List<LibRecipeMeal> mealList = babyMeal.getMeals();
                    if (mealList != null && position >= 0 && position < mealList.size()){
                        LibRecipeMeal meal = mealList.get(position);
                        if (meal != null){
                            logTrack("Switch_Meals",meal.getLogTrackInfo(),
                                    AliAnalytics.getTimeLineTipExtInfo(null,actionDesc));
                            if (meal.getRecipes() != null){
                                for (LibRecipe recipe : meal.getRecipes()) {
                                    if (recipe == null){
                                        continue;
                                    }
                                    logTrack("View",recipe.getLogTrackInfo(),null);
                                }
                            }
                        }
                    }
                }
                indicator.setCurrentPage(position);
                // This must stay before getPageTitle, because getPageTitle reads currentMealIndex
                // rather than its position argument.
                currentMealIndex = position;
                if (adapter != null){
                    titleView.setTitle(adapter.getPageTitle(position).toString());
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        titleView.setOnRightClick(BTViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // flipped alternates the turn: the first tap rotates 0 to 90, the next 0 to -90,
                // and the second half always starts from the opposite angle and ends at 0.
                flipped = !flipped;
                float flipAngle = flipped ?90:-90;
                final Rotate3DAnimation rotateAnim = new Rotate3DAnimation(getContext(),0,flipAngle
                        ,getMeasuredWidth()/2f,getMeasuredHeight()/2f,0,true);
                rotateAnim.setDuration(250);
                rotateAnim.setFillEnabled(true);
                // Fill-after holds the view at the end angle of the first half until the second
                // half replaces it.
                rotateAnim.setFillAfter(true);
                rotateAnim.setInterpolator(new AccelerateInterpolator());
                rotateAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        float changeFlipAngle = flipped?-90:90;
                        Rotate3DAnimation rotate3DAnimation = new Rotate3DAnimation(getContext(),changeFlipAngle,0
                                ,getMeasuredWidth()/2f,getMeasuredHeight()/2f,0,false);
                        rotate3DAnimation.setDuration(250);
                        rotate3DAnimation.setFillEnabled(false);
                        rotate3DAnimation.setFillAfter(false);
                        rotate3DAnimation.setInterpolator(new DecelerateInterpolator());
                        rotate3DAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Taken before setDailyInfo moves the pager, so it is the meal
                                // shown for the outgoing baby.
                                int mealIndex = viewPager.getCurrentItem();
                                // Past the last baby, the bounds check in setDailyInfo wraps this
                                // to 0; with two babies it runs 1, 2, then becomes 0.
                                selectedBabyIndex++;
                                // Restores the meal page that was shown before the previous flip,
                                // which belongs to the baby being switched to.
                                currentMealIndex = lastMealIndex;
                                // Only the first flip after the first load sets switching, so that
                                // one setDailyInfo call reselects the meal by the server's
                                // currentMeal; animated, set right after, stops any later
                                // reselection.
                                if (!firstLoad && !switching && !animated) {
                                    //首次切换宝宝时按currentMeal重新选中餐次
                                    switching = true;
                                }
                                setDailyInfo(dailyInfo);
                                switching = false;
                                animated = true;
                                lastMealIndex = mealIndex;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        startAnimation(rotate3DAnimation);
                        // Logged as the second half starts, while babyMeal still holds the
                        // outgoing baby, since setDailyInfo has not yet run.
                        if (babyMeal != null){
                            logTrack("Switch_Baby",babyMeal.getLogTrackInfo(),null);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                startAnimation(rotateAnim);
            }
        },600));
        dailyBabyId = BTEngine.singleton().getTreasuryMgr().getDailyBabyId();
    }

    /**
     * Stores the item, then chooses the baby and meal and refreshes the title, indicator and
     * pager. A null item skips straight to the refresh; an empty babyMeals list returns before it,
     * leaving the old pages in place.
     */
    public void setDailyInfo(RecipeDailyFoodItem item){
        if (item != null){
            this.dailyInfo = item;
            List<LibRecipeBabyMeal> babyMealList = item.babyMeals;
            if (babyMealList == null || babyMealList.isEmpty()){
                return;
            }
            // The switch text only appears when there is more than one baby.
            if (babyMealList.size() > 1){
                titleView.setRightText(getContext().getString(R.string.change_baby));
            }else{
                titleView.setRightText(null);
            }
            // The lookup runs only when an id was saved and no index has been chosen; each miss
            // writes 0 until a match breaks, so the result is the matching index or 0.
            if (dailyBabyId == 0 || selectedBabyIndex != -1){
            }else{
                //保存的宝宝不在列表中时取第一个
                for (int i = 0; i < babyMealList.size(); i++) {
                    LibRecipeBabyMeal baby = babyMealList.get(i);
                    if (baby != null && baby.getBid() != null && baby.getBid() == dailyBabyId){
                        selectedBabyIndex = i;
                        break;
                    }else{
                        selectedBabyIndex = 0;
                    }
                }
            }
            if (selectedBabyIndex < 0 || selectedBabyIndex >= babyMealList.size()) {
                //取第一个
                babyMeal = babyMealList.get(0);
                selectedBabyIndex = 0;
            } else {
                babyMeal = babyMealList.get(selectedBabyIndex);
            }
            if (babyMeal != null){
                if (babyMeal.getBid() != null){
                    this.babyId = babyMeal.getBid();
                }else{
                    this.babyId = 0;
                }
                // Saves the shown baby's id, or 0 when it has none, so the next construction can
                // start on the same baby.
                BTEngine.singleton().getTreasuryMgr().saveDailyBabyId(this.babyId);
                List<LibRecipeMeal> mealList = babyMeal.getMeals();
                if (mealList != null && !mealList.isEmpty()){

                    int count = mealList.size();
                    // The meal is chosen by currentMeal only on the first load or the first
                    // switch; otherwise currentMealIndex keeps its value.
                    if (firstLoad || switching) {
                        if (!animated) {
                            for (int i = 0; i < count; i++) {
                                LibRecipeMeal meal = mealList.get(i);
                                if (meal != null && meal.getMeal() != null && meal.getMeal() == item.currentMeal) {
                                    currentMealIndex = i;
                                    break;
                                }
                            }
                            firstLoad = false;
                        }
                    }
                    int indicatorSize = ScreenUtils.dp2px(getContext(),5.5f);

                    indicator.setPageCount(count,R.drawable.daily_food_focus,R.drawable.daily_food_unfocus,indicatorSize);
                    // The adapter count now equals count, since babyMeal was just set; for
                    // example, with 3 meals an index of 4 becomes 2.
                    if (currentMealIndex >= adapter.getCount()) {
                        currentMealIndex = adapter.getCount() - 1;
                    }
                    if (currentMealIndex < 0){
                        currentMealIndex = 0;
                    }
                    // Invisible rather than gone, so the indicator keeps its space when there is a
                    // single meal.
                    if (count > 1){
                        BTViewUtils.setViewVisible(indicator);
                    }else{
                        BTViewUtils.setViewInVisible(indicator);
                    }
                    LibRecipeMeal meal = mealList.get(currentMealIndex);
                    if (meal != null){
                        titleView.setTitle(meal.getTitle());
                    }
                }
            }
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page, then jumps to
        // currentMealIndex without a smooth scroll.
        if (adapter != null){
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentMealIndex,false);
            indicator.setCurrentPage(currentMealIndex);
        }
    }

    class DailyFoodPagerAdapter extends PagerAdapter {
        private DailyFoodPagerAdapter() {
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the title of the meal at currentMealIndex whatever position is asked, or an
            // empty string when there are no meals.
            List<LibRecipeMeal> mealList = babyMeal.getMeals();
            if (mealList != null && !mealList.isEmpty()){
                LibRecipeMeal meal = mealList.get(currentMealIndex);
                if (meal != null){
                    return meal.getTitle();
                }
            }
            return "";
        }

        @Override
        public int getCount() {
            if (babyMeal != null && babyMeal.getMeals() != null){
                return babyMeal.getMeals().size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final CustomHorizontalScrollView scrollView = new CustomHorizontalScrollView(getContext());
            container.addView(scrollView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
            ,ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            scrollView.addView(linearLayout,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                ,FrameLayout.LayoutParams.WRAP_CONTENT));
            LibRecipeMeal meal = babyMeal.getMeals().get(position);
            if (meal != null && meal.getMeal() != null){
                currentMealType = meal.getMeal();
            }else{
                currentMealType = 0;
            }
            if (meal != null && meal.getRecipes() != null){
                for (LibRecipe recipe : meal.getRecipes()) {
                    View v = createRecipeItem(recipe);
                    linearLayout.addView(v);
                }
            }
            // Pages to the left of the current page scroll to their end, so their last tile sits
            // next to it; the call is posted so it runs after the row and its tiles have been
            // added.
            post(new Runnable() {
                @Override
                public void run() {
                    //位于当前页左侧的页面滚动到末尾
                    if (position < currentMealIndex) {
                        scrollView.scrollToEnd();
                    }
                }
            });
            return scrollView;
        }

        /**
         * The tile width comes from a dimension resource. When the item has a file map, the tile
         * is tagged with the file id, and a zero display width or height is replaced by the tile's
         * picture size before loading.
         */
        private View createRecipeItem(LibRecipe recipe){
            DailyFoodRecipeItemView v = new DailyFoodRecipeItemView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.daily_food_recipe_item_pic_width)
                    ,LinearLayout.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);
            v.setNameText(recipe.getName());
            v.setDesText(recipe.getMainDes());
            params.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_main_padding_left_right);
            params.rightMargin = ScreenUtils.dp2px(getContext(),3);
            int recipeId = recipe.getId() != null ? recipe.getId().intValue() : 0;
            if (dailyInfo.fileItemHashMap != null){
                // The same key as RecipeDailyFoodItem's: baby 12, meal type 3 and recipe 45 give
                // "12_3_45". A recipe without id counts as 0.
                String key = String.valueOf(babyId) + "_" + currentMealType + "_" + recipeId;
                FileItem fileItem = dailyInfo.fileItemHashMap.get(key);
                if (fileItem != null){
                    v.setTag(Long.valueOf(fileItem.id));
                    if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0){
                        fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.daily_food_recipe_item_pic_width);
                        fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.daily_food_recipe_item_pic_height);
                    }
                }
                BTImageLoader.loadImage(fileItem,v.picView);
            }
            v.setOnClickListener(new RecipeClickListener(recipe));
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View v = (View) object;
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the ViewPager that no page survives a data change, so notifyDataSetChanged
            // destroys and re-creates every page.
            return POSITION_NONE;
        }
    }

    class DailyFoodRecipeItemView extends LinearLayout{
        public ImageView picView;
        private TextView nameView;
        private TextView desView;

        public DailyFoodRecipeItemView(Context context){
            this(context,null);
        }

        public DailyFoodRecipeItemView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs,0);
        }

        public DailyFoodRecipeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setOrientation(VERTICAL);
            LayoutInflater.from(context).inflate(R.layout.view_daily_food_recipe_item,this,true);
            picView = (ImageView)findViewById(R.id.img_daily_food_recipe_item_pic);
            nameView = (TextView) findViewById(R.id.tv_daily_food_recipe_item_name);
            desView = (TextView) findViewById(R.id.tv_daily_food_recipe_item_des);
        }

        public void setNameText(String text){
            nameView.setText(text);
        }

        public void setDesText(String text){
            desView.setText(text);
        }

        /**
         * Returning false from both means neither this tile nor its children handle any touch
         * event.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    }

    public interface OnRecipeItemClickListener{
        void onRecipeItemClick(LibRecipe recipe);
    }

    public void setOnRecipeItemClickListener(OnRecipeItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * Reads itemClickListener at click time, so a listener set after the tiles were built still
     * applies.
     */
    class RecipeClickListener implements OnClickListener{
        private LibRecipe recipe;

        public RecipeClickListener(LibRecipe recipe) {
            this.recipe = recipe;
        }
        @Override
        public void onClick(View v) {
            if (itemClickListener != null){
                itemClickListener.onRecipeItemClick(recipe);
            }
        }
    }

    /**
     * 自定义Scroller
     * 可以改变ViewPager切换速度
     */
    static class FixedSpeedScroller extends Scroller {

        /**
         * Milliseconds used for every scroll unless setScrollDuration changes it.
         */
        private int scrollDuration = 1500;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        public void setScrollDuration(int mDuration) {
            this.scrollDuration = mDuration;
        }
    }

    /**
     * 修改viewpager滑动的时间
     */
    public static void controlViewPagerSpeed(Context context,ViewPager viewPager,int time) {
        try {

            Field mScroller;
            // Swaps the ViewPager's private scroller through reflection; on any exception the
            // trace is printed and the pager keeps its own scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(context, new AccelerateInterpolator());
            scroller.setScrollDuration(time);
            mScroller.set(viewPager, scroller);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPageName(String pageName){
        this.pageName = pageName;
    }

    /**
     * pageName stays null until setPageName is called, so it should be set before any page change
     * or flip is logged.
     */
    private void logTrack(String action, String label, HashMap<String, String> ext){
        AliAnalytics.logParentingV3(pageName,action,label,ext);
    }

    /**
     * Logs the action once for each non-null recipe of the meal shown, and logs nothing when the
     * index is outside the meal list.
     */
    public void addLog(String action){
        if (babyMeal != null){
            List<LibRecipeMeal> mealList = babyMeal.getMeals();
            if (mealList != null){
                if (currentMealIndex >= 0 && currentMealIndex < mealList.size()){
                    LibRecipeMeal meal = mealList.get(currentMealIndex);
                    if (meal != null && meal.getRecipes() != null){
                        for (LibRecipe recipe : meal.getRecipes()) {
                            if (recipe == null){
                                continue;
                            }
                            logTrack(action,recipe.getLogTrackInfo(),null);
                        }
                    }
                }
            }
        }

    }
}
