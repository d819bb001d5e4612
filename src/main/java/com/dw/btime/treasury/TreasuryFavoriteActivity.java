/*
 * Shows a favorites hub screen whose title-bar back action returns RESULT_OK and closes it, and
 * whose four text entries each open a favorites list. The article, audio and food entries launch
 * TreasuryFavListActivity with a "treasury_content_type" extra of 0, 5 or 8. The recipe entry uses
 * the intent built by RecipeFavActivity. A page view is logged under this screen's page name on
 * creation.
 */
package com.dw.btime.treasury;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.treasury.recipe.fav.RecipeFavActivity;

public class TreasuryFavoriteActivity extends BaseActivity implements View.OnClickListener{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.treasury_favorite);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_my_favorite);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                // The result is set before finish so the calling screen receives RESULT_OK when
                // the user backs out.
                setResult(RESULT_OK);
                finish();
            }
        });

        TextView article = (TextView)findViewById(R.id.tv_article);
        // All four entries share this activity as their click listener, and onClick routes them by
        // view id.
        article.setOnClickListener(this);
        TextView recipe = (TextView)findViewById(R.id.tv_recipe);
        recipe.setOnClickListener(this);
        TextView audio = (TextView)findViewById(R.id.tv_audio);
        audio.setOnClickListener(this);
        TextView food = (TextView)findViewById(R.id.tv_food);
        food.setOnClickListener(this);
        // The page view is logged with the name from getPageName and no extra parameters.
        AliAnalytics.logParentingV3WithoutBhv(getPageName(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()){
            case R.id.tv_article:
                // The article, audio and food entries open the same activity and differ only in
                // the content-type extra.
                intent = new Intent(TreasuryFavoriteActivity.this, TreasuryFavListActivity.class);
                intent.putExtra("treasury_content_type", 0);
                break;
            case R.id.tv_recipe:
                intent = RecipeFavActivity.buildIntent(this, 0);
                break;
            case R.id.tv_audio:
                intent = new Intent(TreasuryFavoriteActivity.this, TreasuryFavListActivity.class);
                intent.putExtra("treasury_content_type", 5);
                break;
            case R.id.tv_food:
                intent = new Intent(TreasuryFavoriteActivity.this, TreasuryFavListActivity.class);
                intent.putExtra("treasury_content_type", 8);
                break;

        }
        startActivity(intent);
    }

    @Override
    public String getPageName() {
        // This name is the key that onCreate uses for the analytics page log.
        return "Lib_Collection_Main";
    }
}
