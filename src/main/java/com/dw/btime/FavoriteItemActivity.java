/*
 * Shows a menu of favorite categories and opens the matching list screen for each tapped row,
 * logging the tap's type label through addClickLog. The news, chat and goods rows open their own
 * activities. The article, audio and food rows all open TreasuryFavListActivity and differ only in
 * the treasury_content_type extra they pass. The goods row and its two divider lines are shown or
 * hidden together on every resume according to MainTabActivity.isMallOpen(), so a change in that
 * flag is picked up when the user comes back to this screen.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.im.CollectionListActivity;
import com.dw.btime.mall.MallUserLikeListActivity;
import com.dw.btime.treasury.TreasuryFavListActivity;
import com.dw.btime.treasury.recipe.fav.RecipeFavActivity;
import com.dw.btime.util.BTViewUtils;

import java.util.HashMap;

public class FavoriteItemActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The goods row and its divider lines are kept as fields because onResume toggles them after
     * creation; the other rows only need click listeners.
     */
    private View favGoodView;
    private View favGoodLineTop;
    private View favGoodLineBottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_item);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.favorite);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finish();
            }
        });

        TextView news = (TextView) findViewById(R.id.tv_news);
        news.setOnClickListener(this);

        TextView article = (TextView) findViewById(R.id.tv_article);
        article.setOnClickListener(this);

        TextView recipe = (TextView) findViewById(R.id.tv_recipe);
        recipe.setOnClickListener(this);

        TextView audio = (TextView) findViewById(R.id.tv_audio);
        audio.setOnClickListener(this);

        TextView food = (TextView) findViewById(R.id.tv_food);
        food.setOnClickListener(this);

        TextView im = (TextView) findViewById(R.id.tv_im);
        im.setOnClickListener(this);

        favGoodView = findViewById(R.id.tv_fav_good);
        favGoodView.setOnClickListener(this);

        favGoodLineTop = findViewById(R.id.img_fav_good_line_top);
        favGoodLineBottom = findViewById(R.id.img_fav_good_line_bottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked in onResume rather than onCreate so the three views follow the mall flag each
        // time the screen returns to the foreground.
        if(!MainTabActivity.isMallOpen()){
            BTViewUtils.setViewGone(favGoodView);
            BTViewUtils.setViewGone(favGoodLineBottom);
            BTViewUtils.setViewGone(favGoodLineTop);
        }else{
            BTViewUtils.setViewVisible(favGoodView);
            BTViewUtils.setViewVisible(favGoodLineBottom);
            BTViewUtils.setViewVisible(favGoodLineTop);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Each case builds its intent and records a short type label; some labels differ from the
        // row names, such as "album" for audio, "eat" for food and "chat" for the IM row.
        switch (view.getId()){
            case R.id.tv_news:
                intent = new Intent(FavoriteItemActivity.this, FavoriteNewsActivity.class);
                intent.putExtra("title", getResources().getString(R.string.str_title_bar_title_news));
                addClickLog("news");
                break;
            case R.id.tv_article:
                intent = new Intent(FavoriteItemActivity.this, TreasuryFavListActivity.class);
                // The values 0, 5 and 8 passed for the article, audio and food rows are the only
                // difference between those three intents.
                intent.putExtra("treasury_content_type", 0);
                addClickLog("article");
                break;
            case R.id.tv_recipe:
                intent = RecipeFavActivity.buildIntent(FavoriteItemActivity.this, 0);
                addClickLog("recipe");
                break;
            case R.id.tv_audio:
                intent = new Intent(FavoriteItemActivity.this, TreasuryFavListActivity.class);
                intent.putExtra("treasury_content_type", 5);
                addClickLog("album");
                break;
            case R.id.tv_food:
                intent = new Intent(FavoriteItemActivity.this, TreasuryFavListActivity.class);
                intent.putExtra("treasury_content_type", 8);
                addClickLog("eat");
                break;
            case R.id.tv_im:
                intent = new Intent(FavoriteItemActivity.this, CollectionListActivity.class);
                intent.putExtra("from_bt_more", true);
                addClickLog("chat");
                break;
            // The goods row sends a Flurry event as well as the shared click log.
            case R.id.tv_fav_good:
                Flurry.logEvent("Open More Favorite");
                intent = new Intent(FavoriteItemActivity.this, MallUserLikeListActivity.class);
                addClickLog("goods");
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * Wraps the label in a one-entry map under the key "Type" and logs a "Click" event in the
     * "Mine" category, tagged with this page's name.
     */
    public void addClickLog(String type){
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("Type", type);
        AliAnalytics.logEventV3("Mine", getPageName(), "Click", null, args);
    }

    /**
     * The name returned here tags every click event logged by addClickLog.
     */
    @Override
    public String getPageName() {
        return "Collection_Item";
    }
}
