/*
 * Robolectric tests that drive the app's community screens against the server that ScreenRig runs.
 * Each test seeds data, either with rig.call requests or with records placed through
 * rig.server.hold. It then opens screens, directly with Robolectric.buildActivity or by tapping
 * through the main tab. Next it lets queued work run with ScreenRig.idle, and finally checks the
 * drawn text or the requests captured with ScreenRig.listen. A new rig is started before each test
 * and stopped after it. Static helpers find views by their text, click them, pick rows in the
 * latest dialog and save screenshots; openMine and openFeedPost chain these to reach screens from
 * the main tab. Loads finish asynchronously, so most waits poll a bounded number of 100 ms rounds
 * rather than sleeping once.
 */
package com.dw.btime.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.my.MyQuestionListActivity;
import com.dw.btime.community.posttag.MorePostTagActivity;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric runs each test inside a simulated Android environment, so activities, views, dialogs
 * and toasts work without a device, and RuntimeEnvironment.getApplication gives the application
 * used as the context.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {
    /**
     * JUnit 4 creates a new test instance for each test method, so every test gets its own rig and
     * nothing held or listened to carries over between tests.
     */
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        // Any exception from start propagates, so a rig that cannot start fails the test before it
        // opens a screen.
        rig.start();
    }

    @After
    public void tearDown() {
        // Runs after each test even when an assertion has failed, so the rig is stopped on failing
        // runs too.
        rig.stop();
    }

    /** Opens the screen with the intent, runs the looper; fails with its name unless it stays open with its layout. */
    public static Activity open(Intent intent, StringBuilder failed) {
        // Read outside the try, so the intent must name an explicit component; an intent built
        // with intent() or a screen's buildIntent satisfies this.
        String name = intent.getComponent().getShortClassName();
        try {
            // The class is loaded from the intent's component, which lets this helper open any
            // screen given only its intent; a class that is not an Activity fails inside the try
            // and is reported like other errors.
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and becoming
            // visible, which is the point at which a screen normally finishes itself or sets its
            // layout.
            Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
            // Gives posted work and server replies 600 ms to run, so a screen that closes itself
            // after its first load is also caught.
            ScreenRig.idle(600);
            ViewGroup content = screen.findViewById(android.R.id.content);
            // Two failures are told apart: the screen finished itself, or its content frame has no
            // children because no layout was set. In both cases the screen is still returned so
            // the caller can inspect it.
            if (screen.isFinishing() || content.getChildCount() == 0) {
                failed.append(name).append(screen.isFinishing() ? " finished\n" : " has no layout\n");
            }
            return screen;
        } catch (Throwable e) {
            failed.append(name).append(": ").append(e);
            // Only the first stack frame in the app's own packages is added, which gives a
            // one-line report such as "CommunitySearchActivity: java.lang.NullPointerException at
            // com.dw…" instead of the whole trace.
            for (StackTraceElement at : e.getStackTrace()) {
                if (at.getClassName().startsWith("com.dw.")) {
                    failed.append(" at ").append(at);
                    break;
                }
            }
            failed.append('\n');
            // A null result is harmless to the callers: instanceof on null is false, so the
            // own-topic check is simply skipped.
            return null;
        }
    }

    /**
     * Builds an explicit intent with no extras; callers add the extras each screen reads.
     */
    public static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Each community screen opens with the extras its callers put (the operators' list is left out: it closes for others by design). */
    @Test
    public void everyScreenOpens() throws Exception {
        // A real post in category 2, and a comment on it, give the detail, comment and liked-list
        // screens ids the server knows. The comment's data is a JSON string holding an empty
        // array.
        Context ctx = RuntimeEnvironment.getApplication();
        long pid = rig.call("POST", "/community/post/add", "", "{\"cid\":2,\"title\":\"Sleep tips\"}")
                .getAsJsonObject("post").get("id").getAsLong();
        long cmid = rig.call("POST", "/community/comment/add", "", "{\"pid\":" + pid + ",\"data\":\"[]\"}")
                .getAsJsonObject("comment").get("id").getAsLong();
        // The signed-in user's id, taken from the engine, feeds the screens that show a user's own
        // topics, users and page.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        List<Intent> intents = new ArrayList<>();
        intents.add(intent(CommunityApplyExpertActivity.class));
        intents.add(intent(CommunityCommentDetailActivity.class).putExtra("community_comment_id", cmid));
        intents.add(intent(CommunityCustomExpertActivity.class));
        intents.add(intent(CommunityFailedListActivity.class));
        intents.add(intent(CommunityFreshPostListActivity.class).putExtra("community_category_id", 2L));
        intents.add(intent(CommunityHotCommentListActivity.class).putExtra("community_post_id", pid));
        // Where a screen offers a buildIntent factory it is used, so the intent carries the same
        // extras that screen's callers set; the rest get their extra keys put by hand.
        intents.add(CommunityNewTopicActivity.buildIntent(ctx, false, false));
        intents.add(intent(CommunityOwnTopicActivity.class).putExtra("uid", uid));
        intents.add(intent(CommunitySearchActivity.class));
        intents.add(intent(CommunitySelectExportActivity.class));
        intents.add(intent(CommunityTopicDetailActivity.class).putExtra("community_post_id", pid));
        intents.add(CommunityTopicListActivity.buildIntent(ctx, uid));
        intents.add(intent(CommunityTrackActivity.class));
        intents.add(intent(CommunityUserLikedListActivity.class).putExtra("community_post_id", pid));
        intents.add(CommunityUserListActivity.buildIntent(ctx, uid, true));
        intents.add(MyCommunityActivity.buildIntent(ctx, uid));
        intents.add(intent(MyQuestionListActivity.class));
        intents.add(MorePostTagActivity.buildIntent(ctx));
        intents.add(PostTagHostActivity.buildIntent(ctx, 5L, "tag"));
        // Failures are gathered in one report so that a single run lists every screen that fails,
        // not only the first.
        StringBuilder failed = new StringBuilder();
        for (Intent i : intents) {
            Activity screen = open(i, failed);
            if (screen instanceof CommunityOwnTopicActivity) { // the user page fills in from the user-info reply
                String texts = ScreenRig.texts(screen.getWindow().getDecorView());
                assertTrue(texts, texts.contains("Followers"));
            }
        }
        // The collected report is the assertion message, so a failure shows every screen name and
        // reason at once.
        assertTrue(failed.toString(), failed.length() == 0);
    }

    /** Signs up a user with a screen name through the app's engine (posting asks for a name). */
    /** Clicks the first clickable view under root whose text is text (a title-bar tool, a button). */
    public static void click(View root, String text) {
        // The assertion message is the searched text, so a missing tool or button fails naming it.
        View v = find(root, text);
        assertNotNull(text, v);
        v.performClick();
    }

    /**
     * Clicks should only reach views that react to taps, so this overload matches clickable views
     * only.
     */
    private static View find(View view, String text) {
        return find(view, text, true);
    }

    private static View find(View view, String text, boolean clickable) {
        // Matches TextViews and their subclasses such as Button. contentEquals compares the
        // characters of the CharSequence, so styled text matches as well; with clickable false,
        // any TextView with that exact text matches.
        if (view instanceof TextView && (view.isClickable() || !clickable) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order, testing each view before its children, so the first match in
        // layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text, clickable);
                if (hit != null) {
                    return hit;
                }
            }
        }
        // Null when no view in the tree matches; click turns that into an assertion failure.
        return null;
    }

    /**
     * Posts into category 4 with a single item of type 0 holding the text. The text is spliced
     * into the JSON unescaped, so it must contain no double quote or backslash.
     */
    private long addPost(String text) throws Exception {
        return rig.call("POST", "/community/post/add", "", "{\"cid\":4,\"postDataList\":[{\"type\":0,\"data\":\"" + text + "\"}]}")
                .getAsJsonObject("post").get("id").getAsLong();
    }

    private long addComment(long pid, String text) throws Exception {
        // The comment's data is a JSON string that holds an escaped JSON array. For example,
        // addComment(7, "Hi") sends {"pid":7,"data":"[{\"type\":0,\"data\":\"Hi\"}]"}; the same
        // unescaped-text rule as addPost applies.
        return rig.call("POST", "/community/comment/add", "", "{\"pid\":" + pid + ",\"data\":\"[{\\\"type\\\":0,\\\"data\\\":\\\"" + text + "\\\"}]\"}")
                .getAsJsonObject("comment").get("id").getAsLong();
    }

    /**
     * Opens the post detail the way its callers do, with only the post id as an extra, then waits
     * 1.5 s for the post and its comments to load.
     */
    private Activity detail(long pid) throws Exception {
        Activity screen = Robolectric.buildActivity(CommunityTopicDetailActivity.class,
                intent(CommunityTopicDetailActivity.class).putExtra("community_post_id", pid)).setup().get();
        ScreenRig.idle(1500);
        return screen;
    }

    /** A user's new post, written in the editor the community tab opens, shows in the tab's feed and is found by search. */
    @Test
    public void newPostShowsInTheFeedAndInSearch() throws Exception {
        // The held records shape the replies the main tab receives: two life sub-tabs with Shop
        // selected and Forum second, and category 4 as the default, which is the category addPost
        // writes into.
        rig.server.hold("SubTabInfo", "type", "{\"type\":0,\"name\":\"Shop\",\"selected\":true}");
        rig.server.hold("SubTabInfo", "type", "{\"type\":1,\"name\":\"Forum\"}");
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Sleep\",\"isDefault\":true}");
        Activity main = rig.mainTab("13800005701");
        // The main tab is the parent context, as when the community tab opens the editor itself.
        Activity editor = Robolectric.buildActivity(CommunityNewTopicActivity.class, new Intent(main, CommunityNewTopicActivity.class)).setup().get();
        ((TextView) editor.findViewById(R.id.content_et)).setText("Our bedtime story ritual");
        // Sending is the title-bar tool labelled with the new-topic string; click finds it by that
        // text.
        click(editor.findViewById(R.id.title_bar), editor.getString(R.string.str_community_new_topic));
        // Two seconds let the post request and its reply complete before the feed is opened.
        ScreenRig.idle(2000);

        // The Life tab's forum page, as the server's life tabs name it.
        main.findViewById(R.id.tab_life).performClick();
        ScreenRig.idle(1500);
        // tab2 is the second of the life sub-tabs, which is Forum in the order held above.
        main.findViewById(R.id.tab2).performClick();
        ScreenRig.idle(2500);
        com.dw.btime.parenting.ParentingScreensTest.save(main.getWindow().getDecorView(), "community-feed");
        // Only the tab's content area is read, so text from the bottom bar or other tabs cannot
        // satisfy the check.
        String feed = ScreenRig.texts(main.findViewById(R.id.tab_content));
        assertTrue(feed, feed.contains("Our bedtime story ritual"));

        Activity search = Robolectric.buildActivity(CommunitySearchActivity.class, intent(CommunitySearchActivity.class)).setup().get();
        ScreenRig.idle(800);
        ((TextView) search.findViewById(R.id.key_et)).setText("bedtime");
        search.findViewById(R.id.search_tv).performClick();
        ScreenRig.idle(1500);
        com.dw.btime.parenting.ParentingScreensTest.save(search.getWindow().getDecorView(), "community-search");
        android.widget.ListView list = search.findViewById(R.id.list);
        StringBuilder found = new StringBuilder();
        // The adapter is null until results arrive, hence the guard. getView with a null
        // convertView builds each row afresh, so rows outside the visible area are read too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            found.append(ScreenRig.texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(found.toString(), found.toString().contains("Our bedtime story ritual"));
    }

    /** The post detail shows the stand-in's post. */
    @Test
    public void postDetailShowsThePost() throws Exception {
        ScreenRig.signUp("Ann");
        // The post is added through the rig after sign-up, so its author is the signed-in user.
        long pid = addPost("Our bedtime routine");
        String texts = ScreenRig.texts(detail(pid).getWindow().getDecorView());
        assertTrue(texts, texts.contains("Our bedtime routine"));
    }

    /** The like button of the detail sends the like for that post. */
    @Test
    public void likeOnDetailReachesStandIn() throws Exception {
        ScreenRig.signUp("Ann");
        long pid = addPost("Our bedtime routine");
        Activity screen = detail(pid);
        // Listening starts after the detail has loaded, so only requests caused by the tap are
        // captured, each as a Bundle of its parameters.
        List<Bundle> likes = ScreenRig.listen("/community/post/like");
        screen.findViewById(R.id.bottom_bar).findViewById(R.id.btn_zan).performClick();
        ScreenRig.idle(1000);
        // Exactly one like is expected; a repeated send would fail here as well as a missing one.
        assertEquals(1, likes.size());
        assertEquals(pid, likes.get(0).getLong("community_post_id"));
        // The like flag travels with the post id; true means the post is liked.
        assertTrue(likes.get(0).getBoolean("community_post_like"));
    }

    /** A new post written in the editor reaches the stand-in. */
    @Test
    public void newPostReachesStandIn() throws Exception {
        ScreenRig.signUp("Ann");
        Activity screen = Robolectric.buildActivity(CommunityNewTopicActivity.class,
                CommunityNewTopicActivity.buildIntent(RuntimeEnvironment.getApplication(), false, false)).setup().get();
        ((TextView) screen.findViewById(R.id.content_et)).setText("First steps today");
        click(screen.findViewById(R.id.title_bar), screen.getString(R.string.str_community_new_topic));
        ScreenRig.idle(2000);
        // The result is read back from the server's own post list, not from the screen, so it
        // proves that the text reached the server.
        String posts = rig.call("POST", "/community/opt/post/list/get", "", null).toString();
        assertTrue(posts, posts.contains("First steps today"));
    }

    /** An empty post is refused in the editor and nothing is sent. */
    @Test
    public void emptyPostIsNotSent() throws Exception {
        // Listening begins before the editor exists, so any add request at all, from opening or
        // from sending, would show up.
        List<Bundle> sent = ScreenRig.listen("/community/post/add");
        Activity screen = Robolectric.buildActivity(CommunityNewTopicActivity.class,
                CommunityNewTopicActivity.buildIntent(RuntimeEnvironment.getApplication(), false, false)).setup().get();
        click(screen.findViewById(R.id.title_bar), screen.getString(R.string.str_community_new_topic));
        ScreenRig.idle(1000);
        assertTrue(sent.isEmpty());
        // After the refusal the editor stays open, so the user can still type.
        assertFalse(screen.isFinishing());
    }

    /** The detail's comment button opens the editor for a comment, whose text reaches the stand-in under the post. */
    @Test
    public void commentFromDetailReachesStandIn() throws Exception {
        ScreenRig.signUp("Ann");
        long pid = addPost("Our bedtime routine");
        Activity screen = detail(pid);
        screen.findViewById(R.id.bottom_bar).findViewById(R.id.btn_comment).performClick();
        // Robolectric records the started intent without launching anything, so the test builds
        // the editor from it and the editor receives exactly the extras the detail chose.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommunityNewTopicActivity.class.getName(), next.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(CommunityNewTopicActivity.class, next).setup().get();
        ((TextView) editor.findViewById(R.id.content_et)).setText("We read a story");
        click(editor.findViewById(R.id.title_bar), editor.getString(R.string.str_community_new_topic));
        ScreenRig.idle(1500);
        // Comments are listed by post id, so this proves that the comment was filed under this
        // post.
        String comments = rig.call("GET", "/community/comment/list/get", "pid=" + pid, null).toString();
        assertTrue(comments, comments.contains("We read a story"));
    }

    /** A reply to a comment reaches the stand-in under that comment. */
    @Test
    public void replyToCommentReachesStandIn() throws Exception {
        ScreenRig.signUp("Ann");
        long pid = addPost("Our bedtime routine");
        long cmid = addComment(pid, "Try a warm bath");
        // Reply mode is set by these three extras alone: the reply flag, the comment being
        // answered and its post.
        Intent intent = intent(CommunityNewTopicActivity.class).putExtra("community_from_reply", true)
                .putExtra("community_comment_id", cmid).putExtra("community_post_id", pid);
        Activity editor = Robolectric.buildActivity(CommunityNewTopicActivity.class, intent).setup().get();
        ((TextView) editor.findViewById(R.id.content_et)).setText("Thanks, it worked");
        click(editor.findViewById(R.id.title_bar), editor.getString(R.string.str_community_new_topic));
        ScreenRig.idle(1500);
        String replies = rig.call("GET", "/community/reply/list/get", "commentId=" + cmid, null).toString();
        assertTrue(replies, replies.contains("Thanks, it worked"));
    }

    /** Follow on another user's post in the detail sends the follow for its author. */
    @Test
    public void followAuthorFromDetailReachesStandIn() throws Exception {
        ScreenRig.signUp("Ann");
        // The post is written with uid 555, so its author differs from the signed-in Ann and the
        // detail offers a follow button for that author.
        long pid = rig.call("POST", "/community/post/add", "", "{\"cid\":4,\"uid\":555,\"postDataList\":[{\"type\":0,\"data\":\"Hi\"}]}")
                .getAsJsonObject("post").get("id").getAsLong();
        Activity screen = detail(pid);
        List<Bundle> follows = ScreenRig.listen("/community/user/follow");
        screen.findViewById(R.id.btn_follow).performClick();
        ScreenRig.idle(1000);
        assertEquals(1, follows.size());
        // The follow must carry the author's uid from the post, 555.
        assertEquals(555L, follows.get(0).getLong("uid"));
    }

    /** A search sends the typed key and keeps it in the search history. */
    @Test
    public void searchSendsKeyAndKeepsIt() throws Exception {
        Activity screen = Robolectric.buildActivity(CommunitySearchActivity.class, intent(CommunitySearchActivity.class)).setup().get();
        ScreenRig.idle(1000);
        List<Bundle> searched = ScreenRig.listen("/community/search/items/get");
        // The click happens while key_et is still empty, which triggers the prompt checked below.
        screen.findViewById(R.id.search_tv).performClick(); // nothing typed: asked for a word
        ScreenRig.idle(100);
        // The toast text is compared exactly, so it depends on the English strings being in use.
        assertEquals("Please enter a word to search for", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.key_et)).setText("teething");
        screen.findViewById(R.id.search_tv).performClick();
        ScreenRig.idle(1000);
        // One request for the typed key; the empty attempt above sent nothing.
        assertEquals(1, searched.size());
        // String.valueOf copes with a null key list and prints it in the failure message.
        assertTrue(String.valueOf(BTEngine.singleton().getCommunityMgr().getCommunitySearchKeys()),
                String.valueOf(BTEngine.singleton().getCommunityMgr().getCommunitySearchKeys()).contains("teething"));
    }

    /** A category with no posts at the stand-in shows the list's empty view. */
    @Test
    public void emptyCategoryShowsEmptyView() throws Exception {
        // Nothing is added to category 4 in this test, so its list comes back empty.
        Activity screen = Robolectric.buildActivity(CommunityFreshPostListActivity.class,
                intent(CommunityFreshPostListActivity.class).putExtra("community_category_id", 4L)).setup().get();
        ScreenRig.idle(1500);
        // The empty view itself must be visible, not merely present in the layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        String texts = ScreenRig.texts(screen.findViewById(R.id.empty));
        assertTrue(texts, texts.contains(screen.getString(R.string.empty_prompt_no_data)));
    }

    /** The operators' post list closes at once for a user who is not an operator. */
    @Test
    public void operatorListClosesForOthers() throws Exception {
        Activity screen = Robolectric.buildActivity(CommunityOperListActivity.class, intent(CommunityOperListActivity.class)).setup().get();
        ScreenRig.idle(100); // its window's first layout runs in this test, not before the next one
        assertTrue(screen.isFinishing());
    }

    /** The community tab's "Me" (its text found, the tap going to the clickable tab around it): opens the user's page. */
    private static Activity openMine(Activity main) throws Exception {
        // Polls up to 60 rounds of 100 ms, 6 s in all. The "Me" label itself is not clickable, so
        // the search ignores clickability.
        View mine = null;
        for (int i = 0; i < 60 && mine == null; i++) { // the tab loads its categories after a while
            ScreenRig.idle(100);
            mine = find(main.findViewById(R.id.tab_content), main.getString(R.string.mine), false);
        }
        // Walks up from the label to the nearest clickable ancestor, the tab that actually handles
        // the tap.
        while (mine != null && !mine.isClickable()) {
            mine = (View) mine.getParent();
        }
        // When "Me" never appears, the failure message is everything the tab drew.
        assertNotNull(ScreenRig.texts(main.findViewById(R.id.tab_content)), mine);
        mine.performClick();
        // The user's page is the screen this tap started, taken from the main tab.
        Activity page = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1000);
        return page;
    }

    /**
     * Community tab, Me: the user's page builds its header once, with or without the page's categories held at
     * the server; a page still open takes the reply of one opened later (same user) without inflating its header again.
     */
    @Test
    public void myCommunityOpensWithAndWithoutCategories() throws Exception {
        // Only the category is held; without user-page categories the first two pages open with
        // their tabs strip hidden.
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Sleep\",\"isDefault\":true}");
        Activity main = rig.mainTab("13800005711");
        rig.community(main);
        Activity first = openMine(main);
        // The first page is still open while the second loads, which is the case the test
        // describes.
        Activity second = openMine(main);
        ScreenRig.save(second.getWindow().getDecorView(), new java.io.File("/tmp/community/my-community.png"));
        for (Activity page : new Activity[]{first, second}) {
            String texts = ScreenRig.texts(page.findViewById(R.id.view_my_community_head));
            assertTrue(texts, texts.contains("User5711"));
            // Both pages hide their tabs strip because the server sent no page categories.
            assertEquals(View.GONE, page.findViewById(R.id.tabs).getVisibility());
        }
        // Page categories are held only now, so just the third page receives them and shows a tab
        // for each.
        rig.server.hold("UserInfoCategory", "cid", "{\"cid\":1,\"type\":0,\"name\":\"Posts\",\"defaultCategory\":true}");
        rig.server.hold("UserInfoCategory", "cid", "{\"cid\":2,\"type\":1,\"name\":\"Questions\"}");
        Activity third = openMine(main);
        ScreenRig.save(third.getWindow().getDecorView(), new java.io.File("/tmp/community/my-community-categories.png"));
        String tabs = ScreenRig.texts(third.findViewById(R.id.tabs));
        assertTrue(tabs, tabs.contains("Posts") && tabs.contains("Questions"));
    }

    /** Community tab, Me: a page category the server sends without a type still gets its tab (the page opens). */
    @Test
    public void myCommunityOpensWithACategoryWithoutType() throws Exception {
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Sleep\",\"isDefault\":true}");
        rig.server.hold("UserInfoCategory", "cid", "{\"cid\":1,\"type\":0,\"name\":\"Posts\",\"defaultCategory\":true}");
        // cid 3 has no type field, which is the case under test.
        rig.server.hold("UserInfoCategory", "cid", "{\"cid\":3,\"name\":\"Notes\"}");
        Activity main = rig.mainTab("13800005713");
        rig.community(main);
        Activity page = openMine(main);
        ScreenRig.save(page.getWindow().getDecorView(), new java.io.File("/tmp/community/my-community-untyped.png"));
        String tabs = ScreenRig.texts(page.findViewById(R.id.tabs));
        assertTrue(tabs, tabs.contains("Posts") && tabs.contains("Notes"));
    }

    /**
     * Screenshots go to /tmp/community with a walk- prefix. A repeated name overwrites the earlier
     * file, so the editor shot kept is the one from the last loop round.
     */
    private static void shot(Activity screen, String name) throws Exception {
        ScreenRig.save(screen.getWindow().getDecorView(), new java.io.File("/tmp/community/walk-" + name + ".png"));
    }

    /** Pulls down each list shown under view, as a user does to refresh it. */
    private static void pullDown(View view) {
        // Only refreshable lists that are shown get refreshed, so pages hidden in a pager are left
        // alone, but the walk still visits all children.
        if (view instanceof com.dw.btime.view.RefreshableView && view.isShown()) {
            ((com.dw.btime.view.RefreshableView) view).refresh();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            pullDown(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The list under view that draws text. */
    private static android.widget.ListView listWith(View view, String text) {
        // A list is tested before its children, so an outer list containing the text wins over an
        // inner one; null when no list draws the text.
        if (view instanceof android.widget.ListView && ScreenRig.texts(view).contains(text)) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView hit = listWith(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Clicks the row of the dialog on show whose text is text. */
    private static void pick(String text) throws Exception {
        // Takes the first list in the latest dialog's window; a missing dialog or list surfaces as
        // an exception here.
        android.widget.ListView items = ScreenRig.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (ScreenRig.texts(items.getAdapter().getView(i, null, items)).contains(text)) {
                // Clicks by position without a row view, passing the position as the id too; the
                // half-second wait lets the chosen action run.
                items.performItemClick(null, i, i);
                ScreenRig.idle(500);
                return;
            }
        }
        // Naming the text in the error shows which row was missing.
        throw new AssertionError(text);
    }

    /**
     * Community tab, Me, more, publish a topic: the user's two posts (one refused while empty) show on the tab;
     * a row opens the detail, where the user likes it and comments, and the author's avatar opens the user's page.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    public void aUserWalksTheCommunityFromTheMainTab() throws Exception {
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Sleep\",\"isDefault\":true}");
        rig.server.hold("UserInfoCategory", "cid", "{\"cid\":1,\"type\":0,\"name\":\"Posts\",\"defaultCategory\":true}");
        Activity main = rig.mainTab("13800005731");
        rig.community(main);
        Activity page = openMine(main);
        shot(main, "tab-empty");
        shot(page, "my-page");
        // The empty text comes first, so the refused send is checked before the two real posts,
        // and each round goes through the more menu again.
        for (String text : new String[]{"", "Night feeds get shorter", "Our nap routine works"}) {
            page.findViewById(R.id.img_my_community_more).performClick();
            pick(page.getString(R.string.str_community_publish_topic));
            Activity editor = com.dw.btime.login.StartPath.next(page);
            ((TextView) editor.findViewById(R.id.content_et)).setText(text);
            shot(editor, "editor");
            click(editor.findViewById(R.id.title_bar), editor.getString(R.string.str_community_new_topic));
            ScreenRig.idle(1500);
            // For the empty text the editor must stay open; for the others it must be finishing,
            // so isEmpty must equal "still open".
            assertEquals(text.isEmpty(), !editor.isFinishing());
            com.dw.btime.login.StartPath.returnResult(page, editor);
        }
        // A fresh page is opened so that it loads the two new posts from the server.
        page = openMine(main); // the page opened again
        shot(page, "my-page-posts");
        String mine = ScreenRig.texts(page.getWindow().getDecorView());
        assertTrue(mine, mine.contains("Our nap routine works") && mine.contains("Night feeds get shorter"));

        rig.community(main);
        // The feed is pulled down so that it asks again and includes the posts just written.
        pullDown(main.findViewById(R.id.tab_content));
        ScreenRig.idle(2000);
        shot(main, "tab");
        android.widget.ListView rows = listWith(main.findViewById(R.id.tab_content), "Night feeds get shorter");
        String feed = ScreenRig.texts(main.findViewById(R.id.tab_content));
        assertTrue(feed, feed.contains("Our nap routine works"));
        // getFirstVisiblePosition turns a child index into an adapter position: child 2 with the
        // first visible row at 5 clicks position 7. The loop does not stop at a match, so each
        // drawn row with the text is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) { // the row drawn with that post
            if (ScreenRig.texts(rows.getChildAt(i)).contains("Night feeds get shorter")) {
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
            }
        }
        Activity detail = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1000);
        // The like comes before the comment, so the detail is liked when the comment editor opens.
        detail.findViewById(R.id.bottom_bar).findViewById(R.id.btn_zan).performClick();
        ScreenRig.idle(1000);
        detail.findViewById(R.id.bottom_bar).findViewById(R.id.btn_comment).performClick();
        // The comment editor is the screen the detail's comment button started.
        Activity editor = com.dw.btime.login.StartPath.next(detail);
        shot(editor, "comment-editor");
        ((TextView) editor.findViewById(R.id.content_et)).setText("Ten minutes less each week");
        click(editor.findViewById(R.id.title_bar), editor.getString(R.string.str_community_new_topic));
        ScreenRig.idle(1500);
        shot(detail, "detail");
        String texts = ScreenRig.texts(detail.getWindow().getDecorView());
        // The detail must show the post and, after the send, the new comment.
        assertTrue(texts, texts.contains("Night feeds get shorter") && texts.contains("Ten minutes less each week"));

        // The own comment's menu: Copy copies its text, Delete (confirmed) takes it away.
        commentWith(detail, "Ten minutes less each week").performClick();
        // The comment menu's rows are matched by English text.
        pick("Copy");
        android.content.ClipboardManager clip = (android.content.ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy puts the comment's plain text as the first clip item.
        assertEquals("Ten minutes less each week", String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()));
        commentWith(detail, "Ten minutes less each week").performClick();
        pick("Delete");
        // Delete asks for confirmation, and the comment stays until the dialog is confirmed.
        com.dw.btime.login.StartPath.confirmDialog();
        ScreenRig.idle(1000);
        shot(detail, "comment-deleted");
        // After deletion no touchable comment row draws the text.
        assertEquals(null, commentWith(detail, "Ten minutes less each week"));
    }

    /** The comment row of the detail that draws text, or null. */
    private static View commentWith(Activity detail, String text) {
        // getTouchables returns the visible views that react to touch, so only comment rows the
        // user could tap are considered.
        for (View v : detail.getWindow().getDecorView().getTouchables()) {
            if (v instanceof com.dw.btime.community.view.CommunityCommentItemView && ScreenRig.texts(v).contains(text)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Community tab, Me, more, publish a topic: a video of my own chosen from the album (the picker hands it back) is
     * trimmed and uploaded with the post, which reaches the stand-in with its file.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    public void aUserPostsAVideoFromTheAlbum() throws Exception {
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Sleep\",\"isDefault\":true}");
        rig.server.hold("UserInfoCategory", "cid", "{\"cid\":1,\"type\":0,\"name\":\"Posts\",\"defaultCategory\":true}");
        Activity main = rig.mainTab("13800005741");
        com.dw.btime.Babies.create("Mia");
        // The video on the phone: two frames as the story maker writes them (a JPEG stream, 3 s a frame).
        java.io.File video = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/bath.mp4");
        video.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(video)) {
            for (int color : new int[]{android.graphics.Color.BLUE, android.graphics.Color.YELLOW}) {
                android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888);
                frame.eraseColor(color);
                // Each 320×240 frame is compressed to JPEG at quality 90 and appended to the same
                // stream.
                frame.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        rig.community(main);
        Activity page = openMine(main);
        page.findViewById(R.id.img_my_community_more).performClick();
        pick(page.getString(R.string.str_community_publish_topic));
        Activity editor = com.dw.btime.login.StartPath.next(page);
        ((TextView) editor.findViewById(R.id.content_et)).setText("Bath time with Mia");
        // The add button opens a dialog, and the choose row starts the album picker for a result.
        editor.findViewById(R.id.add_photo).performClick();
        pick(editor.getString(R.string.str_babyinfo_dialog_choose));
        // Robolectric records the picker request without running a picker, so the test supplies
        // its answer next.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull(picker);
        // The answer describes one item: media type 3, the file's path, and parallel one-entry
        // arrays for date, size and duration. The 6000 ms duration matches two frames of 3 s each.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("media_type", 3).putExtra("multi_sel", true)
                .putStringArrayListExtra("filename", new ArrayList<>(java.util.Collections.singletonList(video.getPath())))
                .putExtra("filedate", new long[]{System.currentTimeMillis()}).putExtra("width", new int[]{320})
                .putExtra("height", new int[]{240}).putExtra("duration", new long[]{6000}));
        ScreenRig.idle(1000);
        shot3(editor, "video-post");
        // The video zone becomes visible only once the editor has taken the picked video.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.video_zone).getVisibility());
        click(editor.findViewById(R.id.title_bar), editor.getString(R.string.str_community_new_topic));
        String posts = "";
        // Polls up to 100 rounds of 100 ms, 10 s in all, until the server's post list contains
        // "fid", which shows the uploaded file is attached to the post.
        for (int i = 0; i < 100 && !posts.contains("fid"); i++) {
            ScreenRig.idle(100);
            posts = rig.call("POST", "/community/opt/post/list/get", "", null).toString();
        }
        assertTrue(posts, posts.contains("Bath time with Mia") && posts.contains("fid"));
        com.dw.btime.login.StartPath.returnResult(page, editor);
        // The page is opened again so that it loads the new video post.
        page = openMine(main);
        shot3(page, "video-posted");
        assertTrue(ScreenRig.texts(page.getWindow().getDecorView()).contains("Bath time with Mia"));
    }

    /**
     * These shots go to /tmp/community3, kept apart from the walk shots.
     */
    private static void shot3(Activity screen, String name) throws Exception {
        ScreenRig.save(screen.getWindow().getDecorView(), new java.io.File("/tmp/community3/" + name + ".png"));
    }

    /** The row of the recycler list under root that draws text. */
    private static View rowWith(android.support.v7.widget.RecyclerView list, String text) {
        // Only laid-out children are searched, so the row must be on screen; with no match the
        // error shows all the text the list drew.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenRig.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(ScreenRig.texts(list));
    }

    /**
     * Community tab: the feed's rows show their time (the operator's switch on) and end with the hot topics an
     * operator holds; their "More" opens the hot topics list, whose row opens the tag's page with the post naming it.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    public void aUserOpensHotTopicsAndATagFromTheFeed() throws Exception {
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Sleep\",\"isDefault\":true}");
        // The app-info switch turns on the time shown on feed rows, which the check for the "now"
        // string depends on.
        rig.server.hold("AppInfo", "id", "{\"key\":\"com_feed_post_time_show\",\"value\":\"1\"}");
        // Two hot topics, 31 and 32, and two tag-page categories, of types 0 and 3.
        rig.server.hold("PostTag", "tid", "{\"tid\":31,\"title\":\"Bedtime\",\"des\":\"Stories before sleep\"}");
        rig.server.hold("PostTag", "tid", "{\"tid\":32,\"title\":\"Teething\",\"des\":\"First teeth\"}");
        rig.server.hold("PostTagCategory", "cid", "{\"cid\":1,\"type\":0,\"name\":\"Posts\"}");
        rig.server.hold("PostTagCategory", "cid", "{\"cid\":2,\"type\":3,\"name\":\"Experts\"}");
        Activity main = rig.mainTab("13800005741");
        // The post was written just now, so its row should show the "now" time string.
        addPost("Teething gel helped us");
        rig.community(main);
        // Waits up to 6 s until the category name shows, meaning the tab has its categories before
        // the refresh.
        for (int i = 0; i < 60 && !ScreenRig.texts(main.findViewById(R.id.tab_content)).contains("Sleep"); i++) {
            ScreenRig.idle(100); // the tab loads its categories after a while
        }
        pullDown(main.findViewById(R.id.tab_content));
        ScreenRig.idle(2000);
        shot3(main, "feed");
        String feed = ScreenRig.texts(main.findViewById(R.id.tab_content));
        // The feed must hold the post, the "now" time and the first hot topic's title.
        assertTrue(feed, feed.contains("Teething gel helped us") && feed.contains(main.getString(R.string.str_timeline_time_now)) && feed.contains("Bedtime"));

        // The clickable "More" is the hot-topics link at the end of the feed.
        click(main.findViewById(R.id.tab_content), main.getString(R.string.str_community_more));
        Activity hot = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        shot3(hot, "hot-topics");
        // The tag's page should list the post containing "Teething" under the Experts and Posts
        // categories.
        rowWith(hot.findViewById(R.id.list_view_hot_topic), "Teething").performClick();
        Activity tag = com.dw.btime.login.StartPath.next(hot);
        ScreenRig.idle(2500);
        shot3(tag, "topic-tag");
        String texts = ScreenRig.texts(tag.getWindow().getDecorView());
        // The tag page header shows the tag's title exactly.
        assertEquals("Teething", ((TextView) tag.findViewById(R.id.tv_topic_tag_detail_head_title)).getText().toString());
        assertTrue(texts, texts.contains("Experts") && texts.contains("Teething gel helped us"));
    }

    /** Community tab, hot topics' "More": a tag of one letter, without an icon, shows that letter on its card as the others do. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    public void aOneLetterHotTopicShowsItsLetter() throws Exception {
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Sleep\",\"isDefault\":true}");
        rig.server.hold("PostTag", "tid", "{\"tid\":41,\"title\":\"Bedtime\",\"des\":\"Stories before sleep\"}");
        // The title is one character long, the edge case for the first-letter card.
        rig.server.hold("PostTag", "tid", "{\"tid\":42,\"title\":\"宝\",\"des\":\"Baby\"}");
        Activity main = rig.mainTab("13800005743");
        rig.community(main);
        for (int i = 0; i < 60 && !ScreenRig.texts(main.findViewById(R.id.tab_content)).contains("Sleep"); i++) {
            ScreenRig.idle(100); // the tab loads its categories after a while
        }
        pullDown(main.findViewById(R.id.tab_content));
        ScreenRig.idle(2000);
        click(main.findViewById(R.id.tab_content), main.getString(R.string.str_community_more));
        Activity hot = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        shot3(hot, "hot-topics-one-letter");
        android.support.v7.widget.RecyclerView list = hot.findViewById(R.id.list_view_hot_topic);
        // An icon-less card shows the title's first character, so "Bedtime" gives "B" and a
        // one-character title shows itself.
        assertEquals("B", ((TextView) rowWith(list, "Bedtime").findViewById(R.id.tv_hot_topic_tag_item_default)).getText().toString());
        assertEquals("宝", ((TextView) rowWith(list, "Baby").findViewById(R.id.tv_hot_topic_tag_item_default)).getText().toString());
    }

    /** Opens the feed row of the community tab that draws text (the tab refreshed first). */
    private Activity openFeedPost(Activity main, String text) throws Exception {
        // Refreshes the tab the way the feed walk does, then opens the first row whose text
        // matches.
        rig.community(main);
        for (int i = 0; i < 60 && !ScreenRig.texts(main.findViewById(R.id.tab_content)).contains("Sleep"); i++) {
            ScreenRig.idle(100); // the tab loads its categories after a while
        }
        pullDown(main.findViewById(R.id.tab_content));
        ScreenRig.idle(2000);
        android.widget.ListView rows = listWith(main.findViewById(R.id.tab_content), text);
        // With no list drawing the text, the message is everything the tab drew.
        assertNotNull(ScreenRig.texts(main.findViewById(R.id.tab_content)), rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (ScreenRig.texts(rows.getChildAt(i)).contains(text)) {
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
                // Stops at the first match, so exactly one detail is started.
                break;
            }
        }
        // The detail is the screen the row tap started; 1.5 s lets it load its post.
        Activity detail = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        return detail;
    }

    /** Community tab: posts an operator holds with an article and with a video open as article and video cards in the detail. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    public void aUserOpensArticleAndVideoPostsFromTheFeed() throws Exception {
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Sleep\",\"isDefault\":true}");
        Activity main = rig.mainTab("13800005751");
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // Post 9101 pairs a text item with a type 8 item holding a JSON string with a title; the
        // assertions below expect an article card for it.
        rig.server.hold("Post", "id", "{\"id\":9101,\"cid\":4,\"uid\":" + uid + ",\"postDataList\":[{\"type\":0,\"data\":\"Our reading list\"},"
                + "{\"type\":8,\"data\":\"{\\\"title\\\":\\\"Ten picture books for toddlers\\\"}\"}]}");
        // Post 9102 pairs text with a type 7 item, expected to be drawn as a video card.
        rig.server.hold("Post", "id", "{\"id\":9102,\"cid\":4,\"uid\":" + uid + ",\"postDataList\":[{\"type\":0,\"data\":\"Bath time song\"},"
                + "{\"type\":7,\"data\":\"{\\\"title\\\":\\\"Bath song video\\\"}\"}]}");
        Activity article = openFeedPost(main, "Our reading list");
        shot3(article, "post-article");
        // ScreenRig.find looks up the first view of that class in the window, so an article card
        // must exist somewhere in the detail.
        assertNotNull(ScreenRig.find(article.getWindow().getDecorView(), CommunityPostArticleItemView.class));
        String texts = ScreenRig.texts(article.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Ten picture books for toddlers"));
        // The second post is opened from the same main tab after a fresh refresh.
        Activity video = openFeedPost(main, "Bath time song");
        shot3(video, "post-video");
        assertNotNull(ScreenRig.find(video.getWindow().getDecorView(), CommunityPostVideoItemView.class));
        texts = ScreenRig.texts(video.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Bath time song"));
    }

    /** Life tab, forum, opened for the first time: the users an operator recommends show in the welcome dialog, three a row. */
    @Test
    public void aNewUserSeesRecommendedUsersOnTheCommunityTab() throws Exception {
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Sleep\",\"isDefault\":true}");
        // Two users held for the recommendation, each with a display and level name, all three
        // checked in the dialog.
        rig.server.hold("User", "uid", "{\"uid\":601,\"displayName\":\"Nora\",\"levelName\":\"Sleep coach\"}");
        rig.server.hold("User", "uid", "{\"uid\":602,\"displayName\":\"Leo\",\"levelName\":\"Pediatrician\"}");
        rig.server.hold("SubTabInfo", "type", "{\"type\":0,\"name\":\"Shop\",\"selected\":true}");
        rig.server.hold("SubTabInfo", "type", "{\"type\":1,\"name\":\"Forum\"}");
        Activity main = rig.mainTab("13800005761");
        main.findViewById(R.id.tab_life).performClick(); // the Life tab's forum page, as the server's life tabs name it
        ScreenRig.idle(1500);
        // The Forum sub-tab, opened for the first time on this account.
        main.findViewById(R.id.tab2).performClick();
        android.app.Dialog dialog = null;
        // Polls up to 6 s for a dialog, since the users come after the categories load.
        for (int i = 0; i < 60 && dialog == null; i++) {
            ScreenRig.idle(100); // the tab loads its categories, then the recommended users
            dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        // A further half-second lets the dialog draw its users before it is read.
        ScreenRig.idle(500);
        ScreenRig.save(dialog.getWindow().getDecorView(), new java.io.File("/tmp/community3/recommended-users.png"));
        String texts = ScreenRig.texts(dialog.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Nora") && texts.contains("Sleep coach") && texts.contains("Leo"));
    }

    /**
     * Life tab, forum: the banner the user turns to is counted at its ad's tracker; a post an operator adds while
     * the page is empty shows when the user comes back to it from another screen.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    public void theForumInTheLifeTabLogsABannerAndRefreshesOnReturn() throws Exception {
        // The tracker's handler runs on the HTTP server's thread while the test thread reads the
        // list, hence a thread-safe list.
        List<String> viewed = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is read back below to build the
        // tracking address; backlog 0 uses the default.
        com.sun.net.httpserver.HttpServer tracker = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Each hit records its path and gets 204 with length -1, meaning no response body.
        tracker.createContext("/", e -> { viewed.add(e.getRequestURI().getPath()); e.sendResponseHeaders(204, -1); e.close(); });
        tracker.start();
        // %d and %1$d both take the first argument, so String.format(banner, 2) gives aid 2,
        // picture b2_750x300.jpg and tracker path /view/2. endTime is one day ahead, 86 400 000
        // ms, so the ads have not ended.
        String banner = "{\"aid\":%d,\"endTime\":" + (System.currentTimeMillis() + 86400000L) + ",\"pictureList\":[\"http://127.0.0.1/b%1$d_750x300.jpg\"],"
                + "\"trackApiList\":[{\"androidViewApi\":\"http://127.0.0.1:" + tracker.getAddress().getPort() + "/view/%1$d\"}]}";
        // Both banners ride on category 4's ad list.
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Sleep\",\"isDefault\":true,\"adList\":["
                + String.format(banner, 1) + "," + String.format(banner, 2) + "]}");
        Activity main = rig.mainTab("13800005781");
        com.dw.btime.Babies.create("Mia"); // with a baby the main tab shows its bottom bar
        assertTrue(main.findViewById(R.id.tab_life).isShown());
        rig.community(main);
        // ScreenRig.shown returns the visible pager of that class within the tab.
        com.dw.btime.mall.view.AutoScrollViewPager banners = ScreenRig.shown(main.findViewById(R.id.tab_content),
                com.dw.btime.mall.view.AutoScrollViewPager.class);
        // Turning from the first banner to the second should log a view for banner 2.
        banners.setCurrentItem(banners.getCurrentItem() + 1); // the user turns to the next banner
        // Polls up to 10 s for the view hit.
        for (int i = 0; i < 100 && !viewed.contains("/view/2"); i++) {
            ScreenRig.idle(100); // the view is logged on a worker thread
        }
        shot3(main, "forum-empty");
        // Stopped with no delay once polling ends, before the assertion.
        tracker.stop(0);
        assertTrue(viewed.toString(), viewed.contains("/view/2"));

        // The post is held after the feed has loaded empty, so it can only appear through a new
        // request.
        rig.server.hold("Post", "id", "{\"id\":9401,\"cid\":4,\"uid\":555,\"postDataList\":[{\"type\":0,\"data\":\"Naps by the window\"}]}");
        android.app.Instrumentation user = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming through Instrumentation is what happens when another screen covers
        // the main tab and then closes.
        user.callActivityOnPause(main); // another screen over the main tab, then back
        user.callActivityOnResume(main);
        // Polls up to 10 s for the feed asked again on resume.
        for (int i = 0; i < 100 && !ScreenRig.texts(main.findViewById(R.id.tab_content)).contains("Naps by the window"); i++) {
            ScreenRig.idle(100); // the feed asked again on return comes back
        }
        shot3(main, "forum-back");
        String feed = ScreenRig.texts(main.findViewById(R.id.tab_content));
        assertTrue(feed, feed.contains("Naps by the window"));
    }

    /**
     * Community tab: a user opens the own post an operator holds with another user's comment, taps the comment and
     * replies to it; the post opened again from the feed draws the reply under that comment.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    public void aReplyIsDrawnUnderItsCommentWhenThePostIsOpenedAgain() throws Exception {
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Sleep\",\"isDefault\":true}");
        Activity main = rig.mainTab("13800005771");
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // The post belongs to the signed-in user; its two comments come from other users, 555 and
        // 556, and their data is nested JSON.
        rig.server.hold("Post", "id", "{\"id\":9201,\"cid\":4,\"uid\":" + uid + ",\"postDataList\":[{\"type\":0,\"data\":\"Bedtime got easier\"}]}");
        rig.server.hold("Comment", "id", "{\"id\":9301,\"pid\":9201,\"uid\":555,\"data\":\"[{\\\"type\\\":0,\\\"data\\\":\\\"Try a warm bath\\\"}]\"}");
        rig.server.hold("Comment", "id", "{\"id\":9302,\"pid\":9201,\"uid\":556,\"data\":\"[{\\\"type\\\":0,\\\"data\\\":\\\"Dim the lights\\\"}]\"}");
        Activity detail = openFeedPost(main, "Bedtime got easier");
        com.dw.btime.community.view.CommunityCommentItemView comment = null;
        // Keeps the first matching comment row; once set, the conditional leaves it unchanged.
        for (View v : detail.getWindow().getDecorView().getTouchables()) {
            comment = comment == null && v instanceof com.dw.btime.community.view.CommunityCommentItemView
                    && ScreenRig.texts(v).contains("Try a warm bath") ? (com.dw.btime.community.view.CommunityCommentItemView) v : comment;
        }
        assertNotNull(ScreenRig.texts(detail.getWindow().getDecorView()), comment);
        comment.performClick();
        // The comment's menu row labelled with the reply string starts the reply editor.
        pick(detail.getString(R.string.str_community_reply));
        Activity editor = com.dw.btime.login.StartPath.next(detail);
        ((TextView) editor.findViewById(R.id.content_et)).setText("Thanks, it worked");
        click(editor.findViewById(R.id.title_bar), editor.getString(R.string.str_community_new_topic));
        ScreenRig.idle(1500);
        // The editor finishing after the send shows that the reply was accepted.
        assertTrue(editor.isFinishing());
        // The detail is closed so that the next open loads the post and replies afresh.
        detail.finish();

        Activity again = openFeedPost(main, "Bedtime got easier");
        shot3(again, "post-reply");
        com.dw.btime.community.view.CommunityCommentItemView first = null, second = null;
        // For each comment, the last matching row is kept, and the two are checked separately.
        for (View v : again.getWindow().getDecorView().getTouchables()) {
            if (v instanceof com.dw.btime.community.view.CommunityCommentItemView) {
                first = ScreenRig.texts(v).contains("Try a warm bath") ? (com.dw.btime.community.view.CommunityCommentItemView) v : first;
                second = ScreenRig.texts(v).contains("Dim the lights") ? (com.dw.btime.community.view.CommunityCommentItemView) v : second;
            }
        }
        assertTrue(ScreenRig.texts(first), ScreenRig.texts(first).contains("Thanks, it worked"));
        // The reply must appear only under the comment it answers.
        assertFalse(ScreenRig.texts(second), ScreenRig.texts(second).contains("Thanks, it worked"));
        String all = ScreenRig.texts(again.getWindow().getDecorView()); // two comments and the reply
        // The heading is the resource formatted with the string "3".
        assertTrue(all, all.contains(again.getString(R.string.str_community_all_comments, "3")));
    }

    /** A user page the server doesn't know ends its loading and shows the empty view. */
    @Test
    public void unknownUserPageShowsError() throws Exception {
        // No user record for 555 is held in this test, so the page's request finds no such user.
        Activity page = Robolectric.buildActivity(MyCommunityActivity.class,
                MyCommunityActivity.buildIntent(RuntimeEnvironment.getApplication(), 555L)).setup().get();
        ScreenRig.idle(1500);
        // Loading has ended: the progress view is gone and the empty view has taken its place.
        assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
    }
}
