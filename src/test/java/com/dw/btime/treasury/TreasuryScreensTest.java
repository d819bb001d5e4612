/*
 * Robolectric tests of the treasury screens: favourites, articles and sharing, recipes and recipe
 * groups, albums and audio play, and search. Most tests hold records on the rig's server and sign
 * a new user in through mainTab when a screen needs one. They then open screens by intent or by
 * clicking through, run the main looper with ScreenRig.idle so replies land, and read the visible
 * text under a list with ScreenRig.texts. A few build widgets or call list methods directly with
 * Gson-made data and wait for no reply. searchScreen and albumFromSearch are shared walks from the
 * main tab to the search screen and on to an album found there.
 */
package com.dw.btime.treasury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.login.StartPath;
import com.dw.btime.musicplayer.lrcview.LrcRow;
import com.dw.btime.musicplayer.lrcview.LrcView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreasuryScreensTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own rig, server and
     * signed-in user.
     */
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
        // Each row pairs an intent, with the extras put on it, and a view id the opened screen
        // must contain. The two base-class rows check only the window's content frame.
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
        // Screens open one after another in one test, so an earlier screen stays open while later
        // ones start.
        for (Object[] s : screens) {
            Intent i = (Intent) s[0];
            Activity screen = open(i);
            // A screen that finishes during its start fails here; the class name in the message
            // tells which row failed.
            assertFalse(i.getComponent().getClassName(), screen.isFinishing());
            assertNotNull(i.getComponent().getClassName(), screen.findViewById((Integer) s[1]));
        }
    }

    /** A signed-in user favourites an article from its page (as the news list opens it, type 1008); the favourites list shows it and only it. */
    @Test
    public void favouredArticleIsTheOnlyOneInTheFavouritesList() throws Exception {
        // Two articles are held so the list check can show that only the favoured one, 801,
        // appears and 802 does not.
        rig.server.hold("LibArticle", "id", "{\"id\":801,\"title\":\"Soothing a teething baby\",\"secret\":\"s1\",\"news\":false}");
        rig.server.hold("LibArticle", "id", "{\"id\":802,\"title\":\"Bath time safety\",\"secret\":\"s2\"}");
        rig.mainTab("13800005901");
        // The item id and secret match the held record, so the page loads article 801.
        Activity article = open(intent(TreasuryWebActivity.class).putExtra("treasury_content_type", 1008)
                .putExtra("treasury_item_id", 801).putExtra("treasury_item_secret", "s1"));
        ScreenRig.idle(800);
        // The favourite button on the article page, clicked as the user would.
        article.findViewById(R.id.iv_fav_flag).performClick();
        ScreenRig.idle(1000);

        // The list is opened for content type 0, while the article page was opened with 1008.
        Activity favs = open(intent(TreasuryFavListActivity.class).putExtra("treasury_content_type", 0));
        ScreenRig.idle(1200);
        com.dw.btime.parenting.ParentingScreensTest.save(favs.getWindow().getDecorView(), "treasury-favs");
        String shown = ScreenRig.texts(favs.findViewById(R.id.list));
        // The list's text is the failure message, so a wrong list shows what it did hold.
        assertTrue(shown, shown.contains("Soothing a teething baby") && !shown.contains("Bath time safety"));
    }

    /** A recipe the user favoured is listed when the favourites list opens for recipes (type 2, as the recipe page opens it). */
    @Test
    public void favouredRecipeIsListedInTheRecipeFavourites() throws Exception {
        rig.server.hold("LibRecipe", "id", "{\"id\":621,\"title\":\"Apple porridge\",\"name\":\"Apple porridge\",\"type\":2}");
        rig.mainTab("13800005902");
        // The favourite is added through TreasuryMgr directly, for recipe 621 with type 2, not
        // through a screen.
        com.dw.btime.engine.BTEngine.singleton().getTreasuryMgr().requestAddFavorite(621, 2);
        ScreenRig.idle(1000);
        com.dw.btime.engine.dao.TreasuryDao.Instance().removeFavRecipes(); // on a new phone: only the server knows it
        // Opened for type 2, the type the recipe favourite was added with above.
        Activity favs = open(intent(TreasuryFavListActivity.class).putExtra("treasury_content_type", 2));
        ScreenRig.idle(1200);
        assertTrue(ScreenRig.texts(favs.findViewById(R.id.list)).contains("Apple porridge"));
    }

    /** A signed-in user shares an article that has no picture to WeChat from its page: the share is handed to WeChat all the same. */
    @Test
    public void articleWithoutAPictureIsHandedToWeChat() throws Exception {
        // The held article has a title but no picture field.
        rig.server.hold("LibArticle", "id", "{\"id\":803,\"title\":\"Night feeds\",\"secret\":\"s3\",\"news\":true}");
        rig.mainTab("13800005902");
        Activity article = open(intent(TreasuryWebActivity.class).putExtra("treasury_content_type", 1008)
                .putExtra("treasury_item_id", 803).putExtra("treasury_item_secret", "s3"));
        ScreenRig.idle(800);
        article.findViewById(R.id.tool_share).performClick();
        // The share sheet is the latest dialog; its decor view holds the targets to click.
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View weChat = null;
        // Matches a target whose whole visible text is the WeChat label followed by one newline,
        // so a target that also shows other text does not match.
        for (View v : sheet.getTouchables()) {
            if (ScreenRig.texts(v).equals(article.getString(R.string.str_share_v2_wechat) + "\n")) {
                weChat = v;
            }
        }
        // If no target matched, the sheet's text becomes the failure message.
        assertNotNull(ScreenRig.texts(sheet), weChat);
        weChat.performClick();
        ScreenRig.idle(1500);

        boolean sent = false;
        // Checks the WeChat SDK's log for a line starting with "sendReq", with no other result to
        // read.
        for (org.robolectric.shadows.ShadowLog.LogItem log : org.robolectric.shadows.ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            sent |= log.msg.startsWith("sendReq");
        }
        assertTrue(sent);
    }

    @Test
    public void recipeHomeListsTheRecommendedRecipes() throws Exception {
        // The same record is both the homepage's recommendation and a LibRecipe, so both places
        // describe one recipe 601.
        String recipe = "{\"id\":601,\"title\":\"Pumpkin puree\",\"name\":\"Pumpkin puree\",\"type\":2}";
        rig.server.hold("LibRecipeHomepage", null, "{\"recommentRecipeTitle\":\"For you\",\"recipes\":[" + recipe + "]}");
        rig.server.hold("LibRecipe", "id", recipe);
        Activity screen = open(intent(RecipeMainActivity.class));
        ScreenRig.idle(1200);

        assertTrue(ScreenRig.texts(screen.findViewById(R.id.list)).contains("Pumpkin puree"));
    }

    @Test
    public void albumListsItsAudios() throws Exception {
        // The audio is tied to album 21 by albumId, the id the album screen is opened with.
        rig.server.hold("LibAudio", "id", "{\"id\":701,\"albumId\":21,\"title\":\"Twinkle twinkle\",\"duration\":120}");
        Activity screen = open(intent(TreasuryAlbumActivity.class).putExtra("treasury_album_id", 21).putExtra("treasury_album_title", "Lullabies"));
        ScreenRig.idle(1200);

        assertTrue(ScreenRig.texts(screen.findViewById(R.id.list)).contains("Twinkle twinkle"));
    }

    @Test
    public void recipeHomeWithNothingRecommendedShowsTheEmptyView() throws Exception {
        // Nothing is held on the server, so the homepage reply has no recommended recipes.
        Activity screen = open(intent(RecipeMainActivity.class));
        ScreenRig.idle(1200);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    /** A signed-in user searches from the parenting tab's search icon; the operator's results for that word are listed, by group. */
    @Test
    public void searchFromTheParentingTabListsTheResultsOfTheWord() throws Exception {
        // The data fields are JSON inside a JSON string. Each \\\" in the Java source becomes \"
        // in the outer JSON, which parses to a plain quote inside the data string.
        String recipe = "{\\\"id\\\":611,\\\"name\\\":\\\"Carrot puree\\\"}";
        String article = "{\\\"id\\\":812,\\\"title\\\":\\\"When to start puree\\\"}";
        // Two groups answer "puree"; the "nap" group is held so its absence from the results shows
        // that only the searched word's groups are listed.
        rig.server.hold("SearchGroup", null, "{\"key\":\"puree\",\"libType\":2,\"title\":\"Recipes\",\"list\":[{\"type\":2,\"data\":\"" + recipe + "\"}]}");
        rig.server.hold("SearchGroup", null, "{\"key\":\"puree\",\"libType\":0,\"title\":\"Articles\",\"list\":[{\"type\":0,\"data\":\"" + article + "\"}]}");
        rig.server.hold("SearchGroup", null, "{\"key\":\"nap\",\"libType\":0,\"title\":\"Naps\",\"list\":[{\"type\":0,\"data\":\"{\\\"id\\\":813,\\\"title\\\":\\\"Nap times\\\"}\"}]}");
        // Both words are held as hot keys, so both should show on the search home.
        rig.server.hold("LibSearchKey", null, "{\"type\":0,\"key\":\"puree\",\"highlight\":1}");
        rig.server.hold("LibSearchKey", null, "{\"type\":0,\"key\":\"nap\"}");
        Activity search = searchScreen("13800005911");
        save(search, "search-home");
        // Before any search, the fragment area lists the hot keys.
        String hot = ScreenRig.texts(search.findViewById(R.id.layout_search_fragment));
        assertTrue(hot, hot.contains("puree") && hot.contains("nap"));

        search.findViewById(R.id.search_tv).performClick(); // nothing typed: the hint is no word to search
        ScreenRig.idle(500);
        // No result fragment may have been added by the empty search.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) search).getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof com.dw.btime.treasury.search.SearchResultFragment);
        }
        ((android.widget.EditText) search.findViewById(R.id.key_et)).setText("puree");
        search.findViewById(R.id.search_tv).performClick();
        ScreenRig.idle(1500);
        save(search, "search-results");
        String shown = ScreenRig.texts(search.findViewById(R.id.layout_search_fragment));
        // Both "puree" groups must be listed, and the "nap" group's article must not be.
        assertTrue(shown, shown.contains("Carrot puree") && shown.contains("When to start puree") && !shown.contains("Nap times"));
    }

    /** The search screen as a signed-in user opens it: the parenting tab (of a user with a baby), then its search icon. */
    private Activity searchScreen(String phone) throws Exception {
        // A new user is signed in through the app's screens first.
        Activity main = rig.mainTab(phone);
        com.bravero.webser.baby.api.BabyData baby = new com.bravero.webser.baby.api.BabyData();
        baby.setNickName("Leo");
        baby.setGender("m");
        baby.setRelationship(1);
        // The baby was born 250 days ago: 250 × 86,400,000 ms is 21,600,000,000 ms, kept in long
        // arithmetic by the L suffixes.
        baby.setBirthday(new java.util.Date(System.currentTimeMillis() - 250L * 86400000L));
        com.dw.btime.engine.BTEngine.singleton().getBabyMgr().createBaby(baby, "Mom");
        // Gives the baby's creation reply time to land before the tab is opened.
        ScreenRig.idle(1000);
        main.findViewById(R.id.tab_parent).performClick();
        ScreenRig.idle(2000);
        // Only the shown TitleBar is taken, since other tabs' title bars stay in the tree but
        // hidden.
        View bar = ScreenRig.shown(main.findViewById(R.id.tab_content), com.dw.btime.TitleBar.class);
        // The first ImageView in the bar's right area is the icon clicked to reach search.
        ScreenRig.find(bar.findViewById(R.id.title_bar_right), android.widget.ImageView.class).performClick();
        Activity search = StartPath.next(main);
        // The walk must end on the search container, or later steps would use the wrong screen.
        assertEquals(SearchContainerActivity.class, search.getClass());
        return search;
    }

    /** A signed-in user finds an album by searching and opens it from the results; the album screen lists its audios, only its own. */
    @Test
    public void albumFoundBySearchOpensWithItsAudios() throws Exception {
        // Uses a new phone each time, so each album walk signs in its own user.
        Activity album = albumFromSearch("13800005912");
        save(album, "album-from-search");

        String shown = ScreenRig.texts(album.findViewById(R.id.list));
        // "02:30" is Moon river's 150000 ms duration as minutes and seconds (150 s = 2 min 30 s).
        // Rainy morning belongs to album 32 and must not be listed.
        assertTrue(shown, shown.contains("Moon river") && shown.contains("02:30") && shown.contains("Stars above") && !shown.contains("Rainy morning"));
    }

    /** From the album, "shuffle all" plays one of its audios and opens the play screen on it. */
    @Test
    public void shuffleAllOpensThePlayScreenOnOneOfTheAlbumsAudios() throws Exception {
        Activity album = albumFromSearch("13800005913");
        // tv_play is the album's play button; a shuffled start may pick either audio.
        album.findViewById(R.id.tv_play).performClick();
        Activity play = StartPath.next(album);
        ScreenRig.idle(1000);
        save(play, "audio-play-from-album");

        assertEquals(TreasuryAudioPlayActivity.class, play.getClass());
        String title = String.valueOf(((com.dw.btime.TitleBar) play.findViewById(R.id.title_bar)).getTitle());
        // Either of the album's two titles passes, because shuffle does not fix which audio plays
        // first.
        assertTrue(title, title.equals("Moon river") || title.equals("Stars above"));
    }

    /** The album "Night songs" (two audios; a third audio is another album's) opened from the search results for "songs". */
    private Activity albumFromSearch(String phone) throws Exception {
        // Album 31 has audios 731 and 732; audio 733 names album 32, so it tests that the album
        // lists only its own.
        rig.server.hold("LibAlbum", "id", "{\"id\":31,\"title\":\"Night songs\",\"des\":\"Calm songs for bedtime\"}");
        rig.server.hold("LibAudio", "id", "{\"id\":731,\"albumId\":31,\"title\":\"Moon river\",\"duration\":150000}");
        rig.server.hold("LibAudio", "id", "{\"id\":732,\"albumId\":31,\"title\":\"Stars above\",\"duration\":95000}");
        rig.server.hold("LibAudio", "id", "{\"id\":733,\"albumId\":32,\"title\":\"Rainy morning\",\"duration\":80000}");
        // The search reply holds one group, libType 5, whose entry is album 31 as a JSON string.
        rig.server.hold("SearchGroup", null, "{\"key\":\"songs\",\"libType\":5,\"title\":\"Stories\",\"list\":[{\"type\":5,\"data\":\"{\\\"id\\\":31,\\\"title\\\":\\\"Night songs\\\",\\\"des\\\":\\\"Calm songs for bedtime\\\"}\"}]}");
        Activity search = searchScreen(phone);
        ((android.widget.EditText) search.findViewById(R.id.key_et)).setText("songs");
        search.findViewById(R.id.search_tv).performClick();
        ScreenRig.idle(1500);
        // The first shown RecyclerView under the search fragment holds the result rows.
        android.view.ViewGroup rows = ScreenRig.shown(search.findViewById(R.id.layout_search_fragment), android.support.v7.widget.RecyclerView.class);
        View row = null;
        // The loop stops at the first row whose text includes the album title.
        for (int i = 0; i < rows.getChildCount() && row == null; i++) {
            if (ScreenRig.texts(rows.getChildAt(i)).contains("Night songs")) {
                row = rows.getChildAt(i);
            }
        }
        // If no row matched, the rows' text becomes the failure message.
        assertNotNull(ScreenRig.texts(rows), row);
        row.performClick();
        // The album screen is reached by the row click, not opened by intent.
        Activity album = StartPath.next(search);
        ScreenRig.idle(1500);
        assertEquals(TreasuryAlbumActivity.class, album.getClass());
        return album;
    }

    private static void save(Activity a, String name) throws Exception {
        // Pictures go under /tmp/treasury, one PNG per name; a later save with the same name
        // overwrites it.
        ScreenRig.save(a.getWindow().getDecorView(), new java.io.File("/tmp/treasury/" + name + ".png"));
    }

    /** "Play all" on an album of a single audio opens the play screen on it. */
    @Test
    public void playAllOnAOneAudioAlbumOpensThePlayScreen() throws Exception {
        // Album 41 gets exactly one audio, the case under test.
        rig.server.hold("LibAudio", "id", "{\"id\":741,\"albumId\":41,\"title\":\"Only lullaby\",\"duration\":60000}");
        Activity album = open(intent(TreasuryAlbumActivity.class).putExtra("treasury_album_id", 41).putExtra("treasury_album_title", "One song"));
        ScreenRig.idle(1200);
        album.findViewById(R.id.tv_play).performClick();
        Activity play = StartPath.next(album);
        // Null here would mean the play button started no screen.
        assertNotNull(play);
        assertEquals(TreasuryAudioPlayActivity.class, play.getClass());
    }

    /** Liking an audio while the favourite audios screen shows its empty list puts the audio on the list. */
    @Test
    public void audioLikedWhileTheFavouritesAreEmptyIsListed() throws Exception {
        rig.server.hold("LibAudio", "id", "{\"id\":751,\"albumId\":51,\"title\":\"Sleepy bear\",\"duration\":60000}");
        // The album screen opens first and stays open.
        open(intent(TreasuryAlbumActivity.class).putExtra("treasury_album_id", 51).putExtra("treasury_album_title", "Bears"));
        ScreenRig.idle(1200);
        // The favourites screen then opens on an empty list.
        Activity favs = open(intent(FavAudioActivity.class));
        ScreenRig.idle(1200);
        // Audio 751 of album 51 is liked while the empty list is showing, with no reopening of the
        // screen.
        com.dw.btime.engine.BTEngine.singleton().getTreasuryMgr().requestAddFavoriteAudio(51, 751);
        ScreenRig.idle(1200);
        assertTrue(ScreenRig.texts(favs.findViewById(R.id.list)).contains("Sleepy bear"));
    }

    /** Recipe groups cached two days ago are fetched anew when the groups screen opens. */
    @Test
    public void recipeGroupsCachedLongAgoAreRefreshed() throws Exception {
        // Each tree: a group, a titled section, a recipe group.
        java.util.List<com.dw.btime.dto.library.LibRecipeGroup> cached = new java.util.ArrayList<>();
        // The three records chain by parentId, 1 ← 11 ← 111, the three levels named above.
        for (String g : new String[]{"{\"gid\":1,\"parentId\":0,\"title\":\"Old purees\"}", "{\"gid\":11,\"parentId\":1,\"title\":\"Fruit\"}", "{\"gid\":111,\"parentId\":11,\"title\":\"Apple\"}"}) {
            cached.add(new com.google.gson.Gson().fromJson(g, com.dw.btime.dto.library.LibRecipeGroup.class));
        }
        com.dw.btime.engine.dao.RecipeGroupDao.Instance().insertRecipeGroups(cached);
        // Two days back: 2 × 86,400,000 ms = 172,800,000 ms before now.
        com.dw.btime.engine.BTEngine.singleton().getTreasuryMgr().setRecipeGroupRefreshTime(System.currentTimeMillis() - 2 * 86400000L);
        // The server's tree is different; "Soups" exists only there, so finding it on screen shows
        // that a fetch happened.
        for (String g : new String[]{"{\"gid\":2,\"parentId\":0,\"title\":\"Soups\"}", "{\"gid\":21,\"parentId\":2,\"title\":\"Warm\"}", "{\"gid\":211,\"parentId\":21,\"title\":\"Carrot\"}"}) {
            rig.server.hold("LibRecipeGroup", "gid", g);
        }
        Activity screen = open(intent(RecipeGroupActivity.class));
        ScreenRig.idle(1200);
        assertTrue(ScreenRig.texts(screen.getWindow().getDecorView()).contains("Soups"));
    }

    /** Groups cached today and the screen opened on the second group: its recipes are shown, not the first group's. */
    @Test
    public void recipeGroupsOpenOnTheAskedGroupFromTheCache() throws Exception {
        java.util.List<com.dw.btime.dto.library.LibRecipeGroup> cached = new java.util.ArrayList<>();
        // Two full trees, rooted at gid 1 and gid 2, each with a section and a recipe group.
        for (String g : new String[]{"{\"gid\":1,\"parentId\":0,\"title\":\"Purees\"}", "{\"gid\":11,\"parentId\":1,\"title\":\"Fruit\"}", "{\"gid\":111,\"parentId\":11,\"title\":\"Apple\"}",
                "{\"gid\":2,\"parentId\":0,\"title\":\"Soups\"}", "{\"gid\":21,\"parentId\":2,\"title\":\"Warm\"}", "{\"gid\":211,\"parentId\":21,\"title\":\"Carrot\"}"}) {
            cached.add(new com.google.gson.Gson().fromJson(g, com.dw.btime.dto.library.LibRecipeGroup.class));
        }
        com.dw.btime.engine.dao.RecipeGroupDao.Instance().insertRecipeGroups(cached);
        // The refresh time is set to now, so the cached groups count as current.
        com.dw.btime.engine.BTEngine.singleton().getTreasuryMgr().setRecipeGroupRefreshTime(System.currentTimeMillis());
        // Opened on group gid 2, the second tree.
        Activity screen = open(RecipeGroupActivity.buildIntent(RuntimeEnvironment.getApplication(), 2));
        ScreenRig.idle(800);
        String shown = ScreenRig.texts(screen.findViewById(R.id.list_recipes));
        // Carrot sits under group 2 and Apple under group 1, so only Carrot may show.
        assertTrue(shown, shown.contains("Carrot") && !shown.contains("Apple"));
    }

    /** A library search's reply holding a question (type 31), as its receiver lists it: the row shows the question and its answer. */
    @Test
    public void searchListsAQuestionWithItsAnswer() throws Exception {
        TreasurySearchListActivity search = (TreasurySearchListActivity) open(intent(TreasurySearchListActivity.class).putExtra("type", 1));
        // The list is filled directly through updateList with one SearchItem. Its data is a
        // question as a JSON string, so no server reply is involved.
        search.updateList(java.util.Collections.singletonList(new com.google.gson.Gson().fromJson("{\"type\":31,\"data\":"
                + "\"{\\\"qid\\\":41,\\\"title\\\":\\\"Why does my baby wake at night\\\",\\\"answer\\\":\\\"Teeth coming\\\",\\\"replier\\\":\\\"Dr Wang\\\"}\"}",
                com.bravero.webser.commons.api.SearchItem.class)));
        ScreenRig.idle(300);
        String shown = ScreenRig.texts(search.findViewById(R.id.list));
        assertTrue(shown, shown.contains("Why does my baby wake at night") && shown.contains("Teeth coming"));
    }

    /** A signed-in user searches a word on the library's search screen (as the library page opens it, type 7); the results show the group's title and its recipe. */
    @Test
    public void librarySearchListsTheGroupTitleAndItsResult() throws Exception {
        // One "porridge" group of libType 2 titled "Recipes", holding recipe 631.
        rig.server.hold("SearchGroup", null, "{\"key\":\"porridge\",\"libType\":2,\"title\":\"Recipes\",\"list\":[{\"type\":2,\"data\":\"{\\\"id\\\":631,\\\"name\\\":\\\"Millet porridge\\\"}\"}]}");
        rig.mainTab("13800005914");
        // Opened with type 7, after a user has signed in.
        Activity search = open(intent(TreasurySearchListActivity.class).putExtra("type", 7));
        ((android.widget.EditText) search.findViewById(R.id.et_key)).setText("porridge");
        search.findViewById(R.id.btn_search).performClick();
        ScreenRig.idle(1500);
        save(search, "library-search-results");
        String shown = ScreenRig.texts(search.findViewById(R.id.list));
        // Both the group's title and its recipe must be listed.
        assertTrue(shown, shown.contains("Recipes") && shown.contains("Millet porridge"));
    }

    /** A category search whose reply holds only an entry of a type the app does not list: no row is listed, and coming back to the screen logs without a crash. */
    @Test
    public void categorySearchListsNoRowForAnEntryOfAnUnlistedType() throws Exception {
        // The reply's only item is type 1, with a minimal data string.
        rig.server.hold("SearchItem", null, "{\"type\":1,\"data\":\"{\\\"id\\\":1}\"}");
        // The intent comes from the container's category-search builder, with 1 as its argument.
        Activity search = open(SearchContainerActivity.buildIntentToCategorySearch(RuntimeEnvironment.getApplication(), 1));
        ((android.widget.EditText) search.findViewById(R.id.key_et)).setText("sleep");
        search.findViewById(R.id.search_tv).performClick();
        ScreenRig.idle(1500);
        android.app.Instrumentation user = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming through Instrumentation runs the screen's lifecycle callbacks, as
        // leaving and coming back would.
        user.callActivityOnPause(search);
        user.callActivityOnResume(search);
        ScreenRig.idle(300);

        android.support.v7.widget.RecyclerView rows = ScreenRig.find(search.findViewById(R.id.layout_search_fragment), android.support.v7.widget.RecyclerView.class);
        // The adapter holds no items, so not even a header or blank row was added for the entry.
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    /** The search screen made again from its saved state (as after a rotation) shows one hot-key page, not the restored one under a new one. */
    @Test
    public void searchScreenMadeAgainHoldsOneHotKeyPage() throws Exception {
        org.robolectric.android.controller.ActivityController<SearchContainerActivity> screen =
                Robolectric.buildActivity(SearchContainerActivity.class, intent(SearchContainerActivity.class)).setup();
        ScreenRig.idle(300);
        // Recreating rebuilds the activity from its saved state, which also restores the fragments
        // it had.
        screen.recreate();
        ScreenRig.idle(300);

        int pages = 0;
        for (android.support.v4.app.Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            // Counts fragments by container id; two would mean the restored hot-key page plus one
            // added anew.
            if (f.getId() == R.id.layout_search_fragment) {
                pages++;
            }
        }
        assertEquals(1, pages);
    }

    /** A playlist first listed without a picture gets one on refresh: the refresh keeps the picture to load. */
    @Test
    public void playlistGetsItsPictureOnRefresh() {
        com.google.gson.Gson gson = com.dw.btime.util.GsonUtil.createGson();
        // The item is built from a playlist that has only a title and no picture.
        com.dw.btime.treasury.view.TreasuryPlayListItem item = new com.dw.btime.treasury.view.TreasuryPlayListItem(13,
                gson.fromJson("{\"title\":\"Bedtime\"}", com.bravero.webser.library.api.LibPlaylist.class));
        // The update carries the same title plus a picture.
        item.update(gson.fromJson("{\"title\":\"Bedtime\",\"picture\":\"http://pic/1.jpg\"}", com.bravero.webser.library.api.LibPlaylist.class));
        // The picture's URL must be the first entry in the item's file list after the update.
        assertEquals("http://pic/1.jpg", item.getAllFileList().get(0).url);
    }

    /** A row of shortcuts whose first entry has no icon shows every entry. */
    @Test
    public void navRowWithAnEntryWithoutIconShowsEveryEntry() {
        com.google.gson.Gson gson = com.dw.btime.util.GsonUtil.createGson();
        java.util.List<com.dw.btime.dto.library.LibRecommendItem> entries = new java.util.ArrayList<>();
        // The first entry has no icon and the second does; both must get a view.
        entries.add(gson.fromJson("{\"title\":\"Songs\"}", com.dw.btime.dto.library.LibRecommendItem.class));
        entries.add(gson.fromJson("{\"title\":\"Stories\",\"icon\":\"http://pic/2.png\"}", com.dw.btime.dto.library.LibRecommendItem.class));
        com.dw.btime.treasury.view.TreasuryNavView row = new com.dw.btime.treasury.view.TreasuryNavView(RuntimeEnvironment.getApplication());
        row.setRecommendItems(new com.dw.btime.treasury.view.TreasuryNavItem(2, entries));
        // The row's first child holds one view per entry: 2 for these two entries.
        assertEquals(2, ((android.view.ViewGroup) row.getChildAt(0)).getChildCount());
    }

    @Test
    public void lyricsFollowTheSeekBarWhileItIsDragged() throws Exception {
        // A 60000 ms audio in album 61, so the play screen has something to open.
        rig.server.hold("LibAudio", "id", "{\"id\":761,\"albumId\":61,\"title\":\"Counting song\",\"duration\":60000}");
        Activity album = open(intent(TreasuryAlbumActivity.class).putExtra("treasury_album_id", 61).putExtra("treasury_album_title", "Counting"));
        ScreenRig.idle(1200);
        album.findViewById(R.id.tv_play).performClick();
        Activity play = StartPath.next(album);
        ScreenRig.idle(1000);
        LrcView lyrics = play.findViewById(R.id.lrcView);
        // Lyric rows start at 0, 10000 and 20000 ms.
        lyrics.setLrc(new ArrayList<>(Arrays.asList(new LrcRow(0, "one"), new LrcRow(10000, "two"), new LrcRow(20000, "three"))));
        // Laid out at 400 × 400, so the view's vertical middle is y = 200.
        lyrics.layout(0, 0, 400, 400);
        android.widget.SeekBar bar = play.findViewById(R.id.seekbar);
        ((android.widget.SeekBar.OnSeekBarChangeListener) play).onStartTrackingTouch(bar);
        ((android.widget.SeekBar.OnSeekBarChangeListener) play).onProgressChanged(bar, 90, true);
        final List<String> middle = new ArrayList<>();
        // The canvas records only text drawn on the line y = 200 and ignores everything else
        // drawn.
        lyrics.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (y == 200f) {
                    middle.add(text);
                }
            }
        });
        // Exactly one line was drawn in the middle, and it is "three", the row at 20000 ms.
        assertEquals(Arrays.asList("three"), middle);
    }
}
