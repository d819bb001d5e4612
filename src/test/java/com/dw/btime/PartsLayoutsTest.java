/*
 * Opens screens of the life tab, question answering, article favouriting and the parenting tab
 * from a signed-in main tab. Every test first holds its server data with rig.server.hold and only
 * then signs in with rig.mainTab. Checks look at what a user would see: text from ScreenRig.texts,
 * isShown, and heights above zero. These catch a layout that inflates but draws nothing.
 */
package com.dw.btime;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dw.btime.login.StartPath;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screens of the shop, forum, parenting and question parts that crashed or drew blank on their layouts, reached from the main tab. */
@RunWith(RobolectricTestRunner.class)
public class PartsLayoutsTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** The life tab as an operator sets it up: the shop and the community, two sale categories, a category with two banners. */
    private void holdLife() {
        // Only the shop sub-tab is marked selected; the test expects the life tab to open on it.
        rig.server.hold("SubTabInfo", null, "{\"type\":0,\"name\":\"Shop\",\"selected\":true}");
        rig.server.hold("SubTabInfo", null, "{\"type\":1,\"name\":\"Forum\"}");
        rig.server.hold("SaleCategory", "cid", "{\"cid\":11,\"name\":\"Toys\",\"defaultSelect\":true}");
        rig.server.hold("SaleCategory", "cid", "{\"cid\":12,\"name\":\"Clothes\"}");
        // Banners end one day (86400000 ms) from now, so they are still live when shown.
        long end = System.currentTimeMillis() + 86400000L;
        // Each banner fills %d twice, once for its aid and once in its picture name, for example
        // aid 1 with b1_750x300.jpg.
        String banner = "{\"aid\":%d,\"endTime\":" + end + ",\"pictureList\":[\"http://127.0.0.1/b%d_750x300.jpg\"]}";
        // Only the first category, marked default, carries the two banners the forum check counts.
        rig.server.hold("Category", "id", "{\"id\":21,\"name\":\"Sleep\",\"isDefault\":true,\"adList\":["
                + String.format(banner, 1, 1) + "," + String.format(banner, 2, 2) + "]}");
        rig.server.hold("Category", "id", "{\"id\":22,\"name\":\"Food\"}");
    }

    @Test
    public void lifeTabShowsTheShopAndTheForumWithItsTwoBanners() throws Exception {
        holdLife();
        Activity main = rig.mainTab("13800002301");
        main.findViewById(R.id.tab_life).performClick();
        ScreenRig.idle(1500);
        View page = main.findViewById(R.id.tab_content);
        String shop = ScreenRig.texts(page);
        // Both sub-tab names and both sale category names must be drawn on the shop page.
        assertTrue(shop, shop.contains("Shop") && shop.contains("Forum") && shop.contains("Toys") && shop.contains("Clothes"));

        // The forum's first category holds two banners: its list's header pages through them.
        main.findViewById(R.id.tab2).performClick();
        ScreenRig.idle(1500);
        String forum = ScreenRig.texts(page);
        assertTrue(forum, forum.contains("Sleep") && forum.contains("Food"));
        // shown finds a visible pager of this class. A height above zero and at least two pages
        // mean both banners reached it.
        com.dw.btime.mall.view.AutoScrollViewPager banners = ScreenRig.shown(page, com.dw.btime.mall.view.AutoScrollViewPager.class);
        assertTrue(banners != null && banners.isShown() && banners.getHeight() > 0);
        assertTrue(banners.getAdapter() != null && banners.getAdapter().getCount() >= 2);
    }

    @Test
    public void answeringAQuestionShowsTheAnswerUnderIt() throws Exception {
        // Another mother's question, as the server holds it.
        long qid = rig.server.hold("Question", "qid", "{\"uid\":7,\"title\":\"How long should a newborn sleep?\"}").get("qid").getAsLong();
        Activity main = rig.mainTab("13800002302");
        // As a row of the question list opens it.
        Activity detail = ScreenRig.open(com.dw.btime.goodidea.IdeaContainerActivity.buildIntentToQuestionDetail(main, qid));
        View answerButton = detail.findViewById(R.id.ll_answer);
        // A zero height would mean the button is laid out but draws nothing.
        assertTrue(answerButton.isShown() && answerButton.getHeight() > 0);
        StartPath.click(detail, R.id.ll_answer);
        Activity answer = StartPath.next(detail);
        StartPath.type(answer, R.id.content_et, "About sixteen hours a day, in short stretches.");
        // A helper from the pregnancy tests finds the answer screen's tool at index 2, which is
        // clicked to send.
        com.dw.btime.bpgnt.PgntScreensTest.tool(answer.getWindow().getDecorView(), 2).performClick();
        ScreenRig.idle(2500);
        // If sending started no screen, the question's detail is opened again to look for the
        // answer.
        Activity shown = StartPath.next(answer);
        if (shown == null) {
            shown = ScreenRig.open(com.dw.btime.goodidea.IdeaContainerActivity.buildIntentToQuestionDetail(main, qid));
        }
        ScreenRig.idle(1000);
        // The answer's row must have a height and hold the typed text.
        View row = ScreenRig.shown(shown.getWindow().getDecorView(), com.dw.btime.goodidea.question.QuestionAnswerItemView.class);
        assertTrue(row != null && row.getHeight() > 0);
        String texts = ScreenRig.texts(row);
        assertTrue(texts, texts.contains("About sixteen hours a day"));
    }

    @Test
    public void favouritingAnArticleShowsItsPrompt() throws Exception {
        rig.server.hold("LibArticle", "id", "{\"id\":301,\"news\":true,\"title\":\"Why babies wake at night\",\"url\":\"http://127.0.0.1:1/a301\"}");
        Activity main = rig.mainTab("13800002303");
        // As the parenting pages open a news article (content type 1008, the article's id).
        android.content.Intent intent = ScreenRig.intent(com.dw.btime.treasury.TreasuryWebActivity.class)
                .putExtra("treasury_content_type", 1008).putExtra("treasury_item_id", 301).putExtra("is_module_skip", true);
        Activity article = ScreenRig.open(intent);
        ScreenRig.idle(1500);
        // The flag must be on screen before it is tapped.
        View fav = article.findViewById(R.id.iv_fav_flag);
        assertTrue(fav != null && fav.isShown());
        fav.performClick();
        ScreenRig.idle(600);
        // The prompt is read 600 ms after the tap, so it must show by then.
        View prompt = article.findViewById(R.id.favorite_prompt);
        String said = ScreenRig.texts(prompt);
        assertTrue(said, said.contains(article.getString(R.string.str_article_favorite_succeed)));
    }

    @Test
    public void parentingTabWithTwoTabsShowsBothTitles() throws Exception {
        // Two tabs are held, the first one selected; both titles must show in the title bar.
        rig.server.hold("ParentingTab", null, "{\"type\":0,\"title\":\"Parenting\",\"selected\":true}");
        rig.server.hold("ParentingTab", null, "{\"type\":1,\"title\":\"Pregnancy\"}");
        Activity main = rig.mainTab("13800002304");
        main.findViewById(R.id.tab_parent).performClick();
        ScreenRig.idle(2000);
        View title = main.findViewById(R.id.rl_title);
        assertTrue(title != null && title.isShown() && title.getHeight() > 0);
        String shown = ScreenRig.texts(title);
        assertTrue(shown, shown.contains("Parenting") && shown.contains("Pregnancy"));
    }

    /** A user with a baby opens the parenting tab: the operator's tip card (type 0) shows its greeting, text and tools. */
    @Test
    public void parentingTabShowsTheTipCard() throws Exception {
        // The card's data is a JSON string inside JSON, hence the doubled escapes. It holds a
        // greeting, a default text and two tools.
        rig.server.hold("ParentingCard", "cardIndex", "{\"cardIndex\":1,\"type\":0,\"data\":\"{\\\"greetings\\\":\\\"Good morning\\\",\\\"defaultString\\\":\\\"Sing to your baby today\\\",\\\"toolList\\\":[{\\\"title\\\":\\\"Vaccines\\\"},{\\\"title\\\":\\\"Growth\\\"}]}\"}");
        Activity main = rig.mainTab("13800002305");
        // The baby is made through the engine after sign-in, with a birthday 200 days back (200 ×
        // 86400000 ms).
        com.bravero.webser.baby.api.BabyData baby = new com.bravero.webser.baby.api.BabyData();
        baby.setNickName("Ada");
        baby.setGender("f");
        baby.setRelationship(1);
        baby.setBirthday(new java.util.Date(System.currentTimeMillis() - 200L * 86400000L));
        com.dw.btime.engine.BTEngine.singleton().getBabyMgr().createBaby(baby, "Mom");
        ScreenRig.idle(1000);
        main.findViewById(R.id.tab_parent).performClick();
        // Waits 2.5 s after the tap so the card can load before it is checked.
        ScreenRig.idle(2500);
        View card = main.findViewById(R.id.head_title_tv);
        String shown = ScreenRig.texts(main.findViewById(R.id.tab_content));
        // The card's default text and its second tool's title must both appear in the tab's
        // content.
        assertTrue(shown, shown.contains("Sing to your baby today") && shown.contains("Growth"));
        assertTrue(card != null && card.isShown() && card.getHeight() > 0);
    }
}
