package com.dw.btime.treasury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.testing.ScreenRig;
import static com.dw.btime.testing.ScreenRig.intent;
import static com.dw.btime.testing.ScreenRig.open;
import com.dw.btime.treasury.album.FavAudioActivity;
import com.dw.btime.treasury.recipe.RecipeListActivity;
import com.dw.btime.treasury.recipe.RecipeMainActivity;
import com.dw.btime.treasury.recipe.fav.RecipeFavActivity;
import com.dw.btime.treasury.recipe.group.RecipeGroupActivity;
import com.dw.btime.treasury.search.SearchContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TreasuryScreensTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void eachTreasuryScreenOpens() throws Exception {
        Object[][] screens = {
                {intent(TreasuryPageActivity.class).putExtra("treasury_content_type", 0).putExtra("treasury_cate_id", 9L), R.id.viewpager},
                {intent(TreasuryFavoriteActivity.class), R.id.title_bar},
                {intent(TreasuryAlbumActivity.class).putExtra("treasury_album_id", 21).putExtra("treasury_album_title", "Lullabies"), R.id.list},
                {intent(TreasuryAudioPlayActivity.class).putExtra("treasury_album_id", 21).putExtra("treasury_audio_id", 1), R.id.top_view},
                {intent(FavAudioActivity.class), R.id.list},
                {TreasuryTagListActivity.buildIntent(RuntimeEnvironment.getApplication(), 0, 3, "Sleep"), R.id.list},
                {intent(TreasuryFavListActivity.class).putExtra("treasury_content_type", 0), R.id.list},
                {intent(TreasuryCommentListActivity.class).putExtra("treasury_item_id", 501).putExtra("treasury_content_type", 0), R.id.list},
                {intent(TreasuryCommentDetailActivity.class).putExtra("treasury_item_id", 501).putExtra("community_comment_id", 1L), R.id.list},
                {intent(TreasuryHotCommentListActivity.class).putExtra("treasury_item_id", 501), R.id.list},
                {intent(TreasuryOperCommentListActivity.class).putExtra("treasury_item_id", 501), R.id.list},
                {intent(TreasuryAddCommentActivity.class).putExtra("treasury_item_id", 501), R.id.title_bar},
                {intent(TreasurySearchListActivity.class), R.id.et_key},
                {intent(TreasurySingleSearchActivity.class).putExtra("type", 0).putExtra("treasury_search_key", "sleep"), R.id.title_bar},
                {intent(TreasuryWebActivity.class), R.id.web_layout},
                {intent(SearchContainerActivity.class), R.id.layout_search_fragment},
                {intent(RecipeMainActivity.class), R.id.title_bar},
                {intent(RecipeListActivity.class).putExtra("id", 4).putExtra("secret", "s").putExtra("title", "Purees"), R.id.list},
                {intent(RecipeGroupActivity.class), R.id.title_bar},
                {intent(RecipeFavActivity.class), R.id.title_bar},
                // Registered bases of the list and search screens.
                {intent(TreasuryBaseActivity.class), android.R.id.content},
                {intent(TreasurySearchBaseActivity.class), android.R.id.content},
        };
        for (Object[] s : screens) {
            Intent i = (Intent) s[0];
            Activity screen = open(i);
            assertFalse(i.getComponent().getClassName(), screen.isFinishing());
            assertNotNull(i.getComponent().getClassName(), screen.findViewById((Integer) s[1]));
        }
    }

    /** A signed-in user favourites an article from its page (as the news list opens it, type 1008); the favourites list shows it and only it. */
    @Test
    public void favouredArticleIsTheOnlyOneInTheFavouritesList() throws Exception {
        rig.server.hold("LibArticle", "id", "{\"id\":801,\"title\":\"Soothing a teething baby\",\"secret\":\"s1\",\"news\":false}");
        rig.server.hold("LibArticle", "id", "{\"id\":802,\"title\":\"Bath time safety\",\"secret\":\"s2\"}");
        rig.mainTab("13800005901");
        Activity article = open(intent(TreasuryWebActivity.class).putExtra("treasury_content_type", 1008)
                .putExtra("treasury_item_id", 801).putExtra("treasury_item_secret", "s1"));
        ScreenRig.idle(800);
        article.findViewById(R.id.iv_fav_flag).performClick();
        ScreenRig.idle(1000);

        Activity favs = open(intent(TreasuryFavListActivity.class).putExtra("treasury_content_type", 0));
        ScreenRig.idle(1200);
        com.dw.btime.parenting.ParentingScreensTest.save(favs.getWindow().getDecorView(), "treasury-favs");
        String shown = ScreenRig.texts(favs.findViewById(R.id.list));
        assertTrue(shown, shown.contains("Soothing a teething baby") && !shown.contains("Bath time safety"));
    }

    @Test
    public void recipeHomeListsTheRecommendedRecipes() throws Exception {
        String recipe = "{\"id\":601,\"title\":\"Pumpkin puree\",\"name\":\"Pumpkin puree\",\"type\":2}";
        rig.server.hold("LibRecipeHomepage", null, "{\"recommentRecipeTitle\":\"For you\",\"recipes\":[" + recipe + "]}");
        rig.server.hold("LibRecipe", "id", recipe);
        Activity screen = open(intent(RecipeMainActivity.class));
        ScreenRig.idle(1200);

        assertTrue(ScreenRig.texts(screen.findViewById(R.id.list)).contains("Pumpkin puree"));
    }

    @Test
    public void albumListsItsAudios() throws Exception {
        rig.server.hold("LibAudio", "id", "{\"id\":701,\"albumId\":21,\"title\":\"Twinkle twinkle\",\"duration\":120}");
        Activity screen = open(intent(TreasuryAlbumActivity.class).putExtra("treasury_album_id", 21).putExtra("treasury_album_title", "Lullabies"));
        ScreenRig.idle(1200);

        assertTrue(ScreenRig.texts(screen.findViewById(R.id.list)).contains("Twinkle twinkle"));
    }

    @Test
    public void recipeHomeWithNothingRecommendedShowsTheEmptyView() throws Exception {
        Activity screen = open(intent(RecipeMainActivity.class));
        ScreenRig.idle(1200);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }
}
