/*
 * Drives the app's mall screens under Robolectric with a ScreenRig. Before a screen opens, the
 * rig's server is primed with hold(kind, key, json) records, and afterwards its state is read back
 * with call(method, path, query, body). Most tests either build one screen directly from an intent
 * carrying the extras its callers put, or tap through from the main screen that rig.mainTab
 * returns, taking each newly started screen with StartPath.next. ScreenRig.idle follows every
 * build or tap so that requests and replies are handled before views are read. Assertions read
 * visibility, texts gathered by ScreenRig.texts from rows drawn through each list's adapter,
 * toasts, dialogs and the server's records, while the BTEngine mall manager singleton is used to
 * seed or inspect shared state.
 */
package com.dw.btime.mall;

import static com.dw.btime.testing.ScreenRig.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.webser.mall.api.MallOrderList;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.addon.MallAddOnListActivity;
import com.dw.btime.testing.ScreenRig;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MallScreensTest {
    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own rig, which
     * setUp starts and tearDown stops.
     */
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that the rig and its server are ready before any screen is
        // built or any rig.server.hold or rig.call runs.
        rig.start();
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods even when the test throws, so the rig is stopped after every
        // test, whether it passes or fails.
        rig.stop();
    }

    /** Opens the screen with the intent and runs the looper; notes it in failed unless it stays open. */
    private static Activity open(Intent intent, StringBuilder failed) {
        // The short class name starts every line this helper adds to failed, so the gathered
        // report names each screen that went wrong.
        String name = intent.getComponent().getShortClassName();
        try {
            // The class is loaded from the component's name so that one helper can build any
            // screen in the list. The cast is unchecked because forName returns a Class of unknown
            // type.
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the screen through the launch callbacks, from create to visible. An
            // exception thrown in any of them lands in the catch below instead of ending the loop
            // in the caller.
            Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs queued work so that replies to the requests the screen sent while opening reach
            // it before it is judged.
            ScreenRig.idle(400);
            // A screen that finishes itself while opening is noted but still returned, so the
            // caller's view check runs on it too.
            if (screen.isFinishing()) {
                failed.append(name).append(" finished\n");
            }
            return screen;
        } catch (Throwable e) {
            // Errors raised during setup can arrive wrapped in other exceptions. The loop follows
            // getCause until it finds none, so the report shows the innermost error rather than a
            // wrapper.
            Throwable root = e;
            while (root.getCause() != null) {
                root = root.getCause();
            }
            failed.append(name).append(": ").append(root);
            // Only the first stack frame from a com.dw. class is added, which points at the app's
            // own line. Framework frames are skipped, and if no frame matches, the line carries
            // the error alone.
            for (StackTraceElement at : root.getStackTrace()) {
                if (at.getClassName().startsWith("com.dw.")) {
                    failed.append(" at ").append(at);
                    break;
                }
            }
            failed.append('\n');
            // Returning null tells the caller the screen never opened, so the caller skips its
            // view check for it.
            return null;
        }
    }

    /** The texts of every row the list's adapter holds, as each row is drawn. */
    private static String rowTexts(ListView list) {
        StringBuilder sb = new StringBuilder();
        // The adapter null check runs on every pass, so a list with no adapter yields an empty
        // string instead of throwing. Each row is built fresh with a null convertView, so rows off
        // screen are drawn as well and no reused view carries another row's text.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(ScreenRig.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    private static Intent intent(Class<? extends Activity> screen) {
        // Builds an explicit intent on the Robolectric application context. Callers add the extras
        // that the screen's real callers put.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** One order of one goods, as the cart and "buy now" hand it to the confirm screen. */
    private static MallOrderList oneOrder(String title) {
        // Goods id 7 matches the mall_goods_id and mall_numiid of 7 used by several intents below.
        // The add-on offer test also holds its goods under this id.
        MallGoods goods = new MallGoods();
        goods.setNumIId(7L);
        goods.setNum(1);
        goods.setTitle(title);
        MallOrder order = new MallOrder();
        // singletonList cannot be changed, so each list is copied into a new ArrayList, giving the
        // code under test ordinary mutable lists.
        order.setGoodsList(new ArrayList<>(Collections.singletonList(goods)));
        order.setNum(1);
        MallOrderList orders = new MallOrderList();
        orders.setList(new ArrayList<>(Collections.singletonList(order)));
        // Each call builds new objects, so callers that seed the manager more than once never hand
        // it the same list twice.
        return orders;
    }

    @Test
    public void everyScreenOpensAsItsCallersOpenIt() throws Exception {
        // Data some screens take from the mall manager, as their callers leave it there.
        BTEngine.singleton().getMallMgr().requestPrepareOrder(new ArrayList<>(oneOrder("Bib").getList().get(0).getGoodsList()));
        BTEngine.singleton().getMallMgr().requestAddOrder(oneOrder("Bib"));
        ScreenRig.idle(800);
        // The oid is read from the first order the server holds, so the add request above must
        // reach the server within the idle. Later intents pass this oid as mall_order_id or id, so
        // order screens open on an order that exists.
        long oid = rig.call("GET", "/mall/v4/order/list/get", "", null).getAsJsonArray("list")
                .get(0).getAsJsonObject().get("oid").getAsLong();

        // Left out: MallCrazyBuyActivity and MallGroupBuyItemDetailActivity set numeric layout ids of an older
        // build; MallMommyBuyActivity, MallBrandListActivity, MallGlobalListActivity and MallSecKillListActivity
        // hold MommyBuyRefreshableView, which inflates one; the *Base* activities are bases no caller starts.

        java.util.List<Intent> intents = new ArrayList<>();
        intents.add(intent(MallAddressListActivity.class).putExtra("is_temp_order", false));
        intents.add(intent(MallApplyInfoEnterActivity.class).putExtra("mall_order_id", oid).putExtra("mall_goods_id", 7L));
        intents.add(intent(MallApplyReturnActivity.class).putExtra("mall_order_id", oid).putExtra("mall_goods_id", 7L));
        intents.add(intent(MallApplySaleActivity.class).putExtra("mall_order_id", oid).putExtra("mall_goods_id", 7L));
        intents.add(intent(MallAreaListActivity.class).putExtra("title", "Area").putExtra("mall_brand_id", 3L));
        intents.add(intent(MallCommentListActivity.class).putExtra("mall_order_id", oid));
        intents.add(intent(MallCouponSelectActivity.class));
        intents.add(intent(MallCouponTabActivity.class));
        intents.add(intent(MallCrazyBuySearchActivity.class));
        intents.add(intent(MallCrazyBuyTagActivity.class).putExtra("id", 5L).putExtra("title", "Tag").putExtra("operator", 0));
        intents.add(intent(MallCrazyCategoryActivity.class).putExtra("mall_did", 9L));
        intents.add(intent(MallCreateAddressActivity.class));
        // The custom data is a JSON string holding a tlsId and a retPageList with one empty entry.
        intents.add(intent(MallCustomizeActivity.class).putExtra("id", 7L).putExtra("from_mall_card", true)
                .putExtra("mall_goods_custom_data", "{\"tlsId\":1,\"retPageList\":[{}]}"));
        intents.add(intent(MallFullRebateActivity.class));
        intents.add(intent(MallGetCouponActivity.class));
        intents.add(intent(MallGoodsCardActivity.class));
        intents.add(intent(MallIDCardActivity.class));
        intents.add(intent(MallItemDetailActivity.class).putExtra("mall_numiid", 7L));
        // The web address points at the rig's own server rather than any outside site.
        intents.add(intent(MallLogisticsActivity.class).putExtra("webview_url", rig.server.url() + "/logistics"));
        intents.add(intent(MallLogisticsListActivity.class).putExtra("mall_order_id", oid));
        intents.add(intent(MallMommyBuyCommentListActivity.class).putExtra("item_id", 7L).putExtra("activity_type", 0));
        intents.add(intent(MallMommyBuyItemDetailActivity.class).putExtra("mall_numiid", 7L));
        intents.add(intent(MallMyOrderListActivity.class));
        intents.add(intent(MallOrderConfirmActivity.class).putExtra("mall_buy_immediately", true));
        intents.add(intent(MallOrderDetailListActivity.class).putExtra("id", oid));
        intents.add(intent(MallOrderPrepareActivity.class));
        intents.add(intent(MallPayResultActivity.class).putExtra("mall_pay_result", 100).putExtra("mall_order_id", oid));
        intents.add(intent(MallRecommListActivity.class).putExtra("mall_page_index", 0));
        intents.add(intent(MallRejectGoodListActivity.class).putExtra("mall_order_id", oid));
        intents.add(intent(MallReturnGoodsActivity.class).putExtra("mall_order_id", oid).putExtra("id", 7L));
        intents.add(intent(MallSecKillNoticeActivity.class));
        intents.add(intent(MallSecKillPageActivity.class));
        intents.add(intent(MallUserLikeListActivity.class));
        // The extras use the screen's own key constants, so these keys follow any change to them.
        intents.add(intent(MallAddOnListActivity.class).putExtra(MallAddOnListActivity.KEY_ID, 3L)
                .putExtra(MallAddOnListActivity.KEY_OID, oid));

        // Failures are gathered rather than asserted one by one, so a single run reports every
        // screen that throws, finishes or lacks its views.
        StringBuilder failed = new StringBuilder();
        for (Intent i : intents) {
            // The confirm screen, like the cart's path below, takes its order from the mall
            // manager. A new order list is put there just before this one screen opens, whatever
            // earlier screens did with the manager.
            if (i.getComponent().getClassName().endsWith("MallOrderConfirmActivity")) {
                BTEngine.singleton().getMallMgr().setTempMallOrderList(oneOrder("Bib"));
            }
            Activity screen = open(i, failed);
            // A screen passes the view check if any one of title_bar, list or root is found. It is
            // reported only when all three are missing, and a screen that finished is checked too.
            if (screen != null && screen.findViewById(R.id.title_bar) == null
                    && screen.findViewById(R.id.list) == null && screen.findViewById(R.id.root) == null) {
                failed.append(i.getComponent().getShortClassName()).append(" lacks its views\n");
            }
        }
        // Comparing with the empty string makes the failure message the whole gathered report, one
        // line per problem.
        assertEquals("", failed.toString());
    }

    @Test
    public void goodsDetailAsksForTheItemAndShowsEmptyWhenUnknown() throws Exception {
        // As BTUrl's mall detail route opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallItemDetailActivity.class);
        // 4242 is a goods id for which the server holds no goods, so the detail request comes back
        // with nothing.
        intent.putExtra("mall_numiid", 4242L);
        MallItemDetailActivity screen = Robolectric.buildActivity(MallItemDetailActivity.class, intent).setup().get();
        // The long idle lets the request and its reply both finish before any visibility is read.
        ScreenRig.idle(2000);

        // Hidden progress together with a visible empty view is how the screen shows that no goods
        // came back.
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void orderConfirmedFromTheCartIsPlacedAndShown() throws Exception {
        // The cart leaves the order list in the mall manager and opens the confirm screen.
        BTEngine.singleton().getMallMgr().setTempMallOrderList(oneOrder("Bib"));
        // Built with no extras, so the order can come only from the mall manager.
        MallOrderConfirmActivity screen = Robolectric.buildActivity(MallOrderConfirmActivity.class,
                intent(MallOrderConfirmActivity.class)).setup().get();
        ScreenRig.idle(1500);

        // The server's order list shows what the confirm screen placed: one order whose first
        // goods carries the seeded title.
        JsonArray placed = rig.call("GET", "/mall/v4/order/list/get", "", null).getAsJsonArray("list");
        assertEquals(1, placed.size());
        assertEquals("Bib", placed.get(0).getAsJsonObject().getAsJsonArray("goodsList")
                .get(0).getAsJsonObject().get("title").getAsString());
        ListView rows = screen.findViewById(R.id.list);
        // The short-circuit turns a missing adapter into a failed assertion instead of a
        // NullPointerException.
        assertTrue(rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void searchSendsTheKeyAndShowsNoGoodsWhenNothingMatches() throws Exception {
        // Listening starts before the screen is built, so any search request sent while it opens
        // would be counted too. The count of one below therefore means the only search sent is the
        // one from the tap.
        java.util.List<android.os.Bundle> replies = ScreenRig.listen("/mall/v4/goods/search");
        MallCrazyBuySearchActivity screen = Robolectric.buildActivity(MallCrazyBuySearchActivity.class,
                intent(MallCrazyBuySearchActivity.class)).setup().get();
        ScreenRig.idle(800);
        ((EditText) screen.findViewById(R.id.key_et)).setText("bib");
        screen.findViewById(R.id.search_tv).performClick();
        ScreenRig.idle(1500);

        // Exactly one request, carrying the typed key.
        assertEquals(1, replies.size());
        View empty = screen.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty view must be visible and also carry the app's no-related-goods text.
        assertTrue(ScreenRig.texts(empty).contains(screen.getString(R.string.str_donot_have_relative_goods)));
    }

    /** Signed in, the shop tab's search finds the held goods whose title holds the typed word, not the other. */
    @Test
    public void searchFromTheShopTabListsTheGoodsWhoseTitleHoldsTheWord() throws Exception {
        // Holds the one selected sub tab named Shop, which the Life tab shows.
        rig.server.hold("SubTabInfo", null, "{\"type\":0,\"name\":\"Shop\",\"selected\":true}");
        // Two goods that differ in title. The typed word is BIB in capitals while the held title
        // has bib in lower case, so the test expects the search to ignore case.
        rig.server.hold("MallItemData", "numIId", "{\"numIId\":41,\"title\":\"Striped bib\",\"price\":990}");
        rig.server.hold("MallItemData", "numIId", "{\"numIId\":42,\"title\":\"Wooden rattle\",\"price\":1590}");
        // mainTab gets a different phone number in every test and returns the main screen that the
        // later steps tap from.
        Activity main = rig.mainTab("13800005863");
        Activity search = searchShop(main, "BIB");
        // Saves a picture of the search screen; none of the assertions read it.
        ScreenRig.save(search.getWindow().getDecorView(), new java.io.File("/tmp/mall4/mall-search.png"));

        String shown = rowTexts(search.findViewById(R.id.list));
        // Each assertion's message is the whole drawn text, so a failure shows what the list held.
        assertTrue(shown, shown.contains("Striped bib"));
        assertFalse(shown, shown.contains("Wooden rattle"));
    }

    /** From the main tab, the shop tab's search with the word typed and searched. */
    private static Activity searchShop(Activity main, String word) throws Exception {
        // The tap on the Life tab shows the shop, and the idle lets its home load before the
        // search icon is tapped.
        main.findViewById(R.id.tab_life).performClick();
        ScreenRig.idle(1500);
        main.findViewById(R.id.life_search_iv).performClick();
        // StartPath.next gives the screen started from main by the icon's tap. The word is set on
        // its key field and sent with the search text.
        Activity search = com.dw.btime.login.StartPath.next(main);
        ((EditText) search.findViewById(R.id.key_et)).setText(word);
        search.findViewById(R.id.search_tv).performClick();
        ScreenRig.idle(1500);
        return search;
    }

    /** From the main tab, a tap on the picture the shop home shows (an operator's layout with a link). */
    static void tapShopHomePicture(Activity main) throws Exception {
        // The longer idle lets the shop home receive its layouts before its rows are drawn.
        main.findViewById(R.id.tab_life).performClick();
        ScreenRig.idle(2000);
        // find locates the MallCrazyBuyListView under the tab content, and that view's R.id.list
        // is the home list.
        ListView home = find(main.findViewById(R.id.tab_content), com.dw.btime.mall.view.MallCrazyBuyListView.class).findViewById(R.id.list);
        View picture = null;
        // Rows are built one at a time until one that is itself an ImageView turns up. The first
        // such row is the picture that gets tapped.
        for (int i = 0; i < home.getAdapter().getCount() && picture == null; i++) {
            View row = home.getAdapter().getView(i, null, home);
            picture = row instanceof android.widget.ImageView ? row : null;
        }
        picture.performClick();
    }

    /** Holds a goods of the shop as an operator sets it up (JSON fields after its id). */
    private void holdGoods(long numIId, String fields) {
        // holdGoods(61, "\"title\":\"Bib\"") holds {"numIId":61,"title":"Bib"} under the key
        // numIId. The fields therefore must be JSON members with no leading comma, and must not be
        // empty.
        rig.server.hold("MallItemData", "numIId", "{\"numIId\":" + numIId + "," + fields + "}");
    }

    /**
     * Signed in, a goods found from the shop tab opens its detail: its video, sell points with their photos, the member
     * bar, the recommended goods and the pull-up row; pulled up, the detail page lists who bought it.
     */
    @Test
    public void goodsDetailFromTheShopShowsItsRowsAndPulledUpItsBuyers() throws Exception {
        // The pictures, the video and the detail page all have addresses under the rig's server.
        String pic = rig.server.url() + "/pic/";
        rig.server.hold("SubTabInfo", null, "{\"type\":0,\"name\":\"Shop\",\"selected\":true}");
        // On flash sale since an hour ago, for two hours more.
        holdGoods(51, "\"title\":\"Knitted bib\",\"price\":1290,\"quantity\":10,\"detailUrl\":\"" + pic + "51.html\","
                + "\"secData\":{\"seckillStart\":" + (System.currentTimeMillis() - 3600000L) + ",\"seckillEnd\":"
                + (System.currentTimeMillis() + 7200000L) + ",\"secKillPrice\":990},"
                + "\"itemImgs\":[{\"type\":0,\"url\":\"" + pic + "51.jpg\"},{\"type\":9,\"url\":\"" + pic + "51.mp4\"}],"
                + "\"sellPointList\":[{\"id\":1,\"order\":1,\"pointData\":\"{\\\"img\\\":\\\"" + pic + "p1.jpg\\\",\\\"desc1\\\":\\\"Soft cotton\\\",\\\"desc2\\\":\\\"Kind to skin\\\"}\"},"
                + "{\"id\":2,\"order\":2,\"pointData\":\"{\\\"img\\\":\\\"" + pic + "p2.jpg\\\",\\\"desc1\\\":\\\"Snap button\\\",\\\"desc2\\\":\\\"Stays on\\\"}\"}],"
                + "\"itemMemberData\":{\"rank\":0,\"memberPriceTitle\":\"Member price\",\"memberPrice\":990,\"memberDes\":\"Members save 3.00\",\"urlTitle\":\"Join\"},"
                + "\"recommends\":[{\"numIId\":52,\"title\":\"Wooden rattle\",\"price\":1590},{\"numIId\":53,\"title\":\"Bath towel\",\"price\":2990}],"
                + "\"seedingTitle\":\"Parents also chose\",\"seedingRecommends\":[{\"numIId\":54,\"title\":\"Sun hat\",\"price\":2590}]");
        // The goods is held before mainTab so the shop can find it. The buyer record is held after
        // mainTab because it needs the uid of the user that mainTab leaves in the user manager.
        Activity main = rig.mainTab("13800005871");
        // The server's record of this user's earlier buy of the bib.
        rig.server.hold("MallItemBuyerRecord", "id", "{\"id\":71,\"numIId\":51,\"count\":2,\"uid\":"
                + BTEngine.singleton().getUserMgr().getUID() + "}");
        Activity search = searchShop(main, "bib");
        // Search rows are drawn until one has a view_left cell; that cell is the goods that gets
        // tapped.
        ListView found = search.findViewById(R.id.list);
        View goods = null;
        for (int i = 0; i < found.getAdapter().getCount() && goods == null; i++) {
            goods = found.getAdapter().getView(i, null, found).findViewById(R.id.view_left);
        }
        goods.performClick();
        // The detail screen started by the cell's tap.
        Activity detail = com.dw.btime.login.StartPath.next(search);
        ScreenRig.idle(2000);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/mall/detail-first.png"));
        // Each row as the list lays it out (the recommended goods' cards are laid out sideways).
        ListView rows = find(detail.findViewById(R.id.viewpager), ListView.class);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // The width is exact at the list's width and the height is left free, so each row
            // takes its natural height and the sideways cards get a real width to lay out in.
            row.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            // Rows one pixel high or less are only left out of the saved pictures; their texts are
            // still gathered.
            if (row.getMeasuredHeight() > 1) {
                ScreenRig.save(row, new java.io.File("/tmp/mall/detail-row" + i + ".png"));
            }
            shown.append(ScreenRig.texts(row));
        }
        // Both desc1 texts come from JSON strings inside pointData, so they appear only if each
        // pointData string is parsed.
        assertTrue(shown.toString(), shown.toString().contains("Soft cotton") && shown.toString().contains("Snap button"));
        // The held sale began 3600000 ms (one hour) before now and ends 7200000 ms (two hours)
        // after it. The goods is mid-sale when the detail opens, which is why the countdown text
        // is expected.
        assertTrue(shown.toString(), shown.toString().contains("Ends in"));
        // This is the member data's memberDes.
        assertTrue(shown.toString(), shown.toString().contains("Members save 3.00"));
        assertTrue(shown.toString(), shown.toString().contains("Wooden rattle") && shown.toString().contains("Bath towel"));
        // The seeding group's title and its one goods are shown apart from the two recommends.
        assertTrue(shown.toString(), shown.toString().contains("Parents also chose") && shown.toString().contains("Sun hat"));
        // The pull-up row's text comes from the app's string.
        assertTrue(shown.toString(), shown.toString().contains(detail.getString(R.string.str_mall_detail_pull_up)));
        // The goods' video stands in the banner beside its picture.
        assertTrue(find(detail.findViewById(R.id.viewpager), com.dw.btime.mall.view.MallGoodVideoView.class) != null);

        // Pulled up: the detail page; its buyers' tab lists the held record.
        detail.findViewById(R.id.tab2).performClick();
        // Lets the switch to the second tab finish, so its MallDetailWebView exists before find
        // looks for it.
        ScreenRig.idle(1000);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/mall/detail-second.png"));
        com.dw.btime.mall.view.MallDetailWebView page = find(detail.findViewById(R.id.viewpager), com.dw.btime.mall.view.MallDetailWebView.class);
        // The record tab of the detail page asks for the goods' buyers.
        page.findViewById(R.id.tv_group_tab_record).performClick();
        ScreenRig.idle(1500);
        android.support.v7.widget.RecyclerView buyers = find(page, android.support.v7.widget.RecyclerView.class);
        // The buyers' list is measured at the page's width with its height capped at the page's
        // height, then laid out so it creates its rows before its texts are read.
        buyers.measure(View.MeasureSpec.makeMeasureSpec(page.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(page.getHeight(), View.MeasureSpec.AT_MOST));
        buyers.layout(0, 0, buyers.getMeasuredWidth(), buyers.getMeasuredHeight());
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/mall/detail-buyers.png"));
        String bought = ScreenRig.texts(buyers);
        // The held record has a count of 2, and the list is expected to show it as :2.
        assertTrue(bought, bought.contains(":2"));
        // The record carries the current uid, so the buyer shown must be the current user's screen
        // name.
        assertTrue(bought, bought.contains(BTEngine.singleton().getUserMgr().getUserData().getScreenName()));
    }

    /** Signed in, the shop home's picture that links a category opens it: the operator's goods sets, each set's goods. */
    @Test
    public void categoryFromTheShopHomePictureShowsItsSetsAndTheirGoods() throws Exception {
        rig.server.hold("SubTabInfo", null, "{\"type\":0,\"name\":\"Shop\",\"selected\":true}");
        // The default-selected category gives the shop home its first page.
        rig.server.hold("SaleCategory", "cid", "{\"cid\":11,\"name\":\"Home\",\"defaultSelect\":true}");
        // One layout with one item whose link names directory 61 with the title Toys; tapping its
        // picture is what opens the category.
        rig.server.hold("SaleLayoutGroup", null, "{\"layouts\":[{\"type\":0,\"id\":901,\"layoutItems\":[{\"id\":1,"
                + "\"url\":\"qbb6url://module?module=mall&sub_module=saleDirectory&did=61&title=Toys\"}]}]}");
        // mallSetIds is a JSON array held as a string, and it names the two sets held next.
        rig.server.hold("MallDirectory", "did", "{\"did\":61,\"name\":\"Toys\",\"mallSetIds\":\"[71,72]\"}");
        // Each set carries its goods inline as recommends, and set 72 adds a short description.
        rig.server.hold("SaleSet", "setid", "{\"setid\":71,\"name\":\"Rattles\",\"title\":\"Rattles\",\"recommends\":["
                + "{\"numIId\":81,\"title\":\"Wooden rattle\",\"price\":1590,\"quantity\":5},{\"numIId\":82,\"title\":\"Bell rattle\",\"price\":990,\"quantity\":5}]}");
        rig.server.hold("SaleSet", "setid", "{\"setid\":72,\"name\":\"Blocks\",\"title\":\"Blocks\",\"shortDes\":\"Stack and learn\",\"recommends\":["
                + "{\"numIId\":83,\"title\":\"Soft blocks\",\"price\":2990,\"quantity\":5}]}");
        Activity main = rig.mainTab("13800005872");
        tapShopHomePicture(main);
        // The screen started by the picture's tap from main.
        Activity category = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        ScreenRig.save(category.getWindow().getDecorView(), new java.io.File("/tmp/mall/category.png"));
        // The link's sub_module picks the screen, and the test expects the category screen for
        // saleDirectory.
        assertEquals(MallCrazyCategoryActivity.class, category.getClass());
        // The link's title and the directory's name are both Toys, so the title passes whichever
        // of the two the screen uses.
        assertEquals("Toys", String.valueOf(((TitleBar) category.findViewById(R.id.title_bar)).getTitle()));
        String shown = ScreenRig.texts(category.getWindow().getDecorView());
        // Both set names must be drawn, read from the whole window's texts.
        assertTrue(shown, shown.contains("Rattles") && shown.contains("Blocks"));
        assertTrue(shown, shown.contains("Wooden rattle") && shown.contains("Bell rattle") && shown.contains("Soft blocks"));
        // The empty view stays hidden when the directory and its sets arrived.
        assertEquals(View.GONE, category.findViewById(R.id.empty).getVisibility());
    }

    /** The shop home's goods cell (left or right of a Y1 row) that shows the title, found on the Life tab. */
    private static View homeGoodsCell(Activity main, String title) {
        // The same home list that tapShopHomePicture reaches through the MallCrazyBuyListView.
        ListView home = find(main.findViewById(R.id.tab_content), com.dw.btime.mall.view.MallCrazyBuyListView.class).findViewById(R.id.list);
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            View row = home.getAdapter().getView(i, null, home);
            // A row may hold a cell on the left and one on the right. Rows without these ids give
            // null for both and are passed over.
            for (int side : new int[] {R.id.view_left, R.id.view_right}) {
                View cell = row.findViewById(side);
                if (cell != null && ScreenRig.texts(cell).contains(title)) {
                    return cell;
                }
            }
        }
        // Returns null when no drawn cell shows the title.
        return null;
    }

    /** A goods cell of an operator's layout, with its link. */
    private static String cell(long id, String url, String title, long price) {
        // cell(3, "u", "Name blanket", 15900) gives {"id":3,"url":"u","extraInfo":{"title":"Name
        // blanket","pricePro":15900}}. The url and title are not escaped, so they must hold no
        // quotes.
        return "{\"id\":" + id + ",\"url\":\"" + url + "\",\"extraInfo\":{\"title\":\"" + title + "\",\"pricePro\":" + price + "}}";
    }

    /** On the goods page: Add to cart, the option picked in the sheet (null: the one model stands chosen), OK. */
    static void addOnGoodsPage(Activity detail, String option) throws Exception {
        // The add button exists under two ids. tv_add_card is tapped when it is shown, and
        // tv_add_card1 otherwise.
        detail.findViewById(detail.findViewById(R.id.tv_add_card).isShown() ? R.id.tv_add_card : R.id.tv_add_card1).performClick();
        ScreenRig.idle(500);
        // Only touchable views of the sheet's items are looked at, and each TextView whose text
        // equals option is tapped. With option null, nothing is tapped, so the sheet keeps
        // whatever it chose on its own.
        for (View v : ((ViewGroup) detail.findViewById(R.id.sku_items)).getTouchables()) {
            if (v instanceof TextView && option != null && option.contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
        // OK closes the sheet, and the idle lets the add go through before the caller carries on.
        detail.findViewById(R.id.sku_ok).performClick();
        ScreenRig.idle(1000);
    }

    /** The goods page a shop home's cell opens shows its price, Add to cart and Buy now; the goods goes to the cart from there. */
    private static Activity openAndAddToCart(Activity main, String title, String price, String option, String png) throws Exception {
        // The cell's own link is what opens the goods page.
        homeGoodsCell(main, title).performClick();
        Activity detail = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/mall/" + png));
        // A cell linking a goods is expected to open MallMommyBuyItemDetailActivity.
        assertEquals(MallMommyBuyItemDetailActivity.class, detail.getClass());
        String shown = ScreenRig.texts(detail.getWindow().getDecorView());
        // The caller's price text must be on the page along with both buttons; for example, a
        // goods held at 11900 is expected to show ¥119.
        assertTrue(shown, shown.contains(price) && shown.contains("Add to cart") && shown.contains("Buy now"));
        addOnGoodsPage(detail, option);
        return detail;
    }

    /** A goods of one prop group, a model for each of its options (JSON fields after the title). */
    private static String skus(long numIId, String group, String... options) {
        // The prop group is always id 1, and its option list is left open for the loop.
        StringBuilder props = new StringBuilder(",\"props\":[{\"id\":1,\"name\":\"" + group + "\",\"list\":[");
        StringBuilder models = new StringBuilder("],\"models\":[");
        for (int i = 0; i < options.length; i++) {
            // Each option's id is numIId times ten plus its index, so skus(62, "Colour", "Sand",
            // "Grey") gives 620 for Sand and 621 for Grey. That id serves as the option id, the
            // model's mid and the model's key alike, and ids stay distinct for up to ten options.
            long id = numIId * 10 + i;
            // The comma is put only before entries after the first.
            props.append(i > 0 ? "," : "").append("{\"id\":").append(id).append(",\"name\":\"").append(options[i]).append("\"}");
            // propSet is itself a JSON array held as a string, hence the escaped quotes. It ties
            // each model to its one option, and every model holds a quantity of 5.
            models.append(i > 0 ? "," : "").append("{\"mid\":").append(id).append(",\"numIId\":").append(numIId).append(",\"key\":\"").append(id)
                    .append("\",\"propSet\":\"[{\\\"name\\\":\\\"").append(group).append("\\\",\\\"value\\\":\\\"").append(options[i])
                    .append("\\\"}]\",\"quantity\":5}");
        }
        // "]}" closes the option list and the prop group. The models text then opens with "]",
        // which closes the props array, and the last "]" closes models. The result starts with a
        // comma so it follows the title fields inside holdGoods.
        return props.append("]}").append(models).append("]").toString();
    }

    /**
     * Signed in, the shop home's goods cells open the goods' page by their links (one without custom, one as the app
     * writes it with custom 0); both goods go to the cart from there. A cell whose link has custom 1 opens the customise page.
     */
    @Test
    public void shopHomeGoodsCellsOpenTheGoodsPageAndFillTheCart() throws Exception {
        rig.server.hold("SubTabInfo", null, "{\"type\":0,\"name\":\"Shop\",\"selected\":true}");
        rig.server.hold("SaleCategory", "cid", "{\"cid\":11,\"name\":\"Home\",\"defaultSelect\":true}");
        // Goods 61 gets one option and so one model, while goods 62 gets two colours and two
        // models.
        holdGoods(61, "\"title\":\"Alpaca cot quilt\",\"price\":11900,\"pricePro\":11900,\"quantity\":10,\"saleState\":1" + skus(61, "Size", "One size"));
        holdGoods(62, "\"title\":\"Linen sleep bag\",\"price\":8900,\"pricePro\":8900,\"quantity\":10,\"saleState\":1" + skus(62, "Colour", "Sand", "Grey"));
        // Goods 63 has custom 1 and no models.
        holdGoods(63, "\"title\":\"Name blanket\",\"price\":15900,\"pricePro\":15900,\"quantity\":10,\"saleState\":1,\"custom\":1");
        // Layout 940 holds the quilt, linked by a detail address written out by hand, and the
        // sleep bag, linked by the app's own generator with 0 and 0. Layout 941 holds the blanket,
        // generated with 1 and 0.
        rig.server.hold("SaleLayoutGroup", null, "{\"layouts\":[{\"type\":40,\"id\":940,\"layoutItems\":["
                + cell(1, "qbb6url://module?module=mall&sub_module=detail&numIId=61", "Alpaca cot quilt", 11900) + ","
                + cell(2, com.dw.btime.util.Utils.generateMallDetailQbb6Url(62, 0, 0), "Linen sleep bag", 8900) + "]},"
                + "{\"type\":40,\"id\":941,\"layoutItems\":[" + cell(3, com.dw.btime.util.Utils.generateMallDetailQbb6Url(63, 1, 0), "Name blanket", 15900) + "]}]}");
        // Signs in with this test's own number and returns the main screen the cells are tapped
        // from.
        Activity main = rig.mainTab("13800005874");
        main.findViewById(R.id.tab_life).performClick();
        // The idle lets the home's layouts arrive before any cell is looked for.
        ScreenRig.idle(2000);
        ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/mall/home-goods.png"));
        // The quilt's page is finished right after the add, so only the sleep bag's page stays
        // open for the cart button below.
        openAndAddToCart(main, "Alpaca cot quilt", "¥119", null, "goods-a.png").finish(); // its one model stands chosen
        // With two models, the option Grey is picked in the sheet by its text.
        Activity detail = openAndAddToCart(main, "Linen sleep bag", "¥89", "Grey", "goods-b.png");
        // The cart button also has two ids, and the one shown is tapped.
        detail.findViewById(detail.findViewById(R.id.tv_card).isShown() ? R.id.tv_card : R.id.tv_card1).performClick();
        // The cart screen started from the goods page.
        Activity cart = com.dw.btime.login.StartPath.next(detail);
        ScreenRig.idle(1500);
        ScreenRig.save(cart.getWindow().getDecorView(), new java.io.File("/tmp/mall/home-cart.png"));
        String rows = rowTexts(cart.findViewById(R.id.list));
        // The cart's rows must show both goods added from the two pages.
        assertTrue(rows, rows.contains("Alpaca cot quilt") && rows.contains("Linen sleep bag"));

        homeGoodsCell(main, "Name blanket").performClick();
        // The cell whose link was generated with 1 is expected to start MallItemDetailActivity
        // rather than the goods page the other cells opened.
        assertEquals(MallItemDetailActivity.class, com.dw.btime.login.StartPath.next(main).getClass());
    }

    @Test
    public void categoryTheServerDoesNotKnowShowsTheErrorView() throws Exception {
        // A category row opens the directory page with its id; the stand-in holds no such directory.
        java.util.List<android.os.Bundle> replies = ScreenRig.listen("/mall/v4/directory/detail/get");
        // mall_did 9 is the directory id the screen asks for.
        MallCrazyCategoryActivity screen = Robolectric.buildActivity(MallCrazyCategoryActivity.class,
                intent(MallCrazyCategoryActivity.class).putExtra("mall_did", 9L)).setup().get();
        ScreenRig.idle(1500);

        // Listening began before the build, so this counts every directory request the screen
        // sent, and exactly one is expected.
        assertEquals(1, replies.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        // With the error view shown, progress must be hidden as well.
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void couponsTabAsksForTheUsersCouponsAndSaysWhenThereAreNone() throws Exception {
        // From the "my coupons" row: no extras; the first tab holds the usable coupons.
        java.util.List<android.os.Bundle> replies = ScreenRig.listen("/mall/coupon/items/get");
        MallCouponTabActivity screen = Robolectric.buildActivity(MallCouponTabActivity.class,
                intent(MallCouponTabActivity.class)).setup().get();
        ScreenRig.idle(1500);

        // Only requires that the coupons were asked for at least once; the exact count is not
        // checked.
        assertFalse(replies.isEmpty());
        // With no coupons held for the user, the first tab's empty text is expected somewhere in
        // the window.
        assertTrue(ScreenRig.texts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.str_mall_coupon_active_empty)));
    }

    /** Fills the new-address form as a person does (the district as the area picker leaves it) and taps save. */
    private static void fillAndSave(Activity form, String name, String phone) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) form.findViewById(R.id.et_district)).setText("Haidian");
        ((EditText) form.findViewById(R.id.et_address)).setText("1 Garden Road");
        ((ViewGroup) form.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
    }

    @Test
    public void addressAddedThenEditedShowsInTheAddressList() throws Exception {
        MallCreateAddressActivity add = Robolectric.buildActivity(MallCreateAddressActivity.class,
                intent(MallCreateAddressActivity.class)).setup().get();
        // The form gets time to finish opening before its fields are filled.
        ScreenRig.idle(1000);
        fillAndSave(add, "Ann Lee", "13800138000");
        ScreenRig.idle(1500);
        // The server's address list after the save. Exactly one address is expected, and its id is
        // kept for the edit.
        JsonArray held = rig.call("GET", "/mall/receiver/address/list/get", "", null).getAsJsonArray("list");
        assertEquals(1, held.size());
        long aid = held.get(0).getAsJsonObject().get("id").getAsLong();

        // The address list row's edit opens the form with the address id.
        MallAddressListActivity list = Robolectric.buildActivity(MallAddressListActivity.class,
                intent(MallAddressListActivity.class)).setup().get();
        // The list loads the saved address from the server during this idle.
        ScreenRig.idle(1500);
        ScreenRig.save(list.getWindow().getDecorView(), new java.io.File("/tmp/mall2/addresses.png"));
        // The saved name is read from the whole window's texts.
        assertTrue(ScreenRig.texts(list.getWindow().getDecorView()).contains("Ann Lee"));
        // The edit opens the same form with the address id under the extra id, as the list row's
        // edit does.
        MallCreateAddressActivity edit = Robolectric.buildActivity(MallCreateAddressActivity.class,
                intent(MallCreateAddressActivity.class).putExtra("id", aid)).setup().get();
        ScreenRig.idle(1000);
        ScreenRig.save(edit.getWindow().getDecorView(), new java.io.File("/tmp/mall2/address-edit.png"));
        // Only the name changes; the phone is the one that passed validation before.
        fillAndSave(edit, "Ann Lee-Wu", "13800138000");
        ScreenRig.idle(1500);

        held = rig.call("GET", "/mall/receiver/address/list/get", "", null).getAsJsonArray("list");
        // Still one address, so the edit changed the held address instead of adding another. The
        // new name sits inside jsonData, which is a JSON string.
        assertEquals(1, held.size());
        assertTrue(held.get(0).getAsJsonObject().get("jsonData").getAsString().contains("Ann Lee-Wu"));
    }

    @Test
    public void addressWithABadPhoneIsNotSent() throws Exception {
        // Listens on the add path before the form opens, so any send at all would show.
        java.util.List<android.os.Bundle> sent = ScreenRig.listen("/mall/address/add");
        MallCreateAddressActivity add = Robolectric.buildActivity(MallCreateAddressActivity.class,
                intent(MallCreateAddressActivity.class)).setup().get();
        ScreenRig.idle(1000);
        // The phone has ten digits where the accepted one had eleven, and the form is expected to
        // refuse it.
        fillAndSave(add, "Ann Lee", "2380013800");
        ScreenRig.idle(1000);

        // Nothing was sent, the form stays open, and the server still holds no address.
        assertTrue(sent.isEmpty());
        assertFalse(add.isFinishing());
        assertEquals(0, rig.call("GET", "/mall/receiver/address/list/get", "", null).getAsJsonArray("list").size());
    }

    /** An address whose area the form's tables do not name is renamed: the save keeps its area. */
    @Test
    public void addressRenamedKeepsTheAreaTheFormDoesNotKnow() throws Exception {
        // Holds address 41, whose fields are a JSON string in jsonData. The edit form below is
        // opened with this id.
        rig.server.hold("MallAddress", "id", "{\"id\":41,\"jsonData\":\"{\\\"name\\\":\\\"Ann Lee\\\",\\\"phone\\\":\\\"13800138000\\\","
                + "\\\"province\\\":\\\"Atlantis\\\",\\\"city\\\":\\\"Coral\\\",\\\"district\\\":\\\"Reef\\\",\\\"address\\\":\\\"1 Garden Road\\\",\\\"zip\\\":\\\"\\\"}\"}");
        // The address list is built and idled before the form, as a user reaches the form from the
        // list. The form itself gets only the id.
        Robolectric.buildActivity(MallAddressListActivity.class, intent(MallAddressListActivity.class)).setup();
        ScreenRig.idle(1500);
        MallCreateAddressActivity edit = Robolectric.buildActivity(MallCreateAddressActivity.class,
                intent(MallCreateAddressActivity.class).putExtra("id", 41L)).setup().get();
        // The form fills its fields from the address before the name is replaced.
        ScreenRig.idle(1000);
        ((EditText) edit.findViewById(R.id.et_name)).setText("Ann Lee-Wu");
        ((ViewGroup) edit.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ScreenRig.idle(1500);

        String held = rig.call("GET", "/mall/receiver/address/list/get", "", null).getAsJsonArray("list")
                .get(0).getAsJsonObject().get("jsonData").getAsString();
        // The saved jsonData must carry the new name and still the province and district that the
        // form does not know.
        assertTrue(held, held.contains("Ann Lee-Wu") && held.contains("Atlantis") && held.contains("Reef"));
    }

    /** From the order list a user taps an order: its detail shows that order's goods and sums, not another order's. */
    @Test
    public void orderDetailShowsTheOrderTheServerHolds() throws Exception {
        // Two goods priced in hundredths as the test reads them; 2590 is expected shown as 25.90.
        rig.server.hold("MallItemData", "numIId", "{\"numIId\":7,\"title\":\"Sun hat\",\"price\":2590,\"quantity\":10}");
        rig.server.hold("MallItemData", "numIId", "{\"numIId\":8,\"title\":\"Rain boots\",\"price\":4500,\"quantity\":10}");
        // The orders below are added after this sign-in.
        rig.mainTab("13800005811");
        // The Rain boots order is added first and the Sun hat order second, so the tap must pick
        // by title rather than by position.
        rig.call("POST", "/mall/v4/orders/add", "", "{\"list\":[{\"num\":1,\"status\":1,"
                + "\"goodsList\":[{\"numIId\":8,\"num\":1,\"title\":\"Rain boots\"}]}]}");
        rig.call("POST", "/mall/v4/orders/add", "", "{\"list\":[{\"num\":1,\"status\":0,"
                + "\"goodsList\":[{\"numIId\":7,\"num\":1,\"title\":\"Sun hat\"}]}]}");
        // ScreenRig.open starts the order list screen.
        Activity orders = ScreenRig.open(intent(MallMyOrderListActivity.class));
        ScreenRig.idle(1500);
        ScreenRig.save(orders.getWindow().getDecorView(), new java.io.File("/tmp/mall2/mall-orders.png"));
        ListView rows = orders.findViewById(R.id.list);
        int at = -1;
        // at stays -1 until a row holds Sun hat, and the loop stops there.
        for (int i = 0; i < rows.getAdapter().getCount() && at < 0; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // Operation rows in the list must carry some label text.
            if (row instanceof com.dw.btime.mall.view.MallMyOrderOperItemView) {
                // The order's operations are labelled.
                assertFalse(ScreenRig.texts(row).trim().isEmpty());
            }
            if (ScreenRig.texts(row).contains("Sun hat")) {
                at = i;
            }
        }
        // Clicks the item at that position as a tap would, with a null view and an id of 0.
        rows.performItemClick(null, at, 0);
        // The detail screen the item click started.
        Activity detail = com.dw.btime.login.StartPath.next(orders);
        ScreenRig.idle(1500);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/mall2/mall-order-detail.png"));

        String shown = rowTexts(detail.findViewById(R.id.list));
        // Only the tapped order's goods may appear.
        assertTrue(shown, shown.contains("Sun hat") && !shown.contains("Rain boots"));
        // The payment label and the Sun hat price of 25.90 must both be shown.
        assertTrue(shown, shown.contains(detail.getString(R.string.str_mall_order_price_payment)) && shown.contains("25.90"));
        // The empty view stays hidden when the order arrived.
        assertEquals(View.GONE, detail.findViewById(R.id.empty).getVisibility());
    }

    /** A layout row of the shop home as the operator holds it: its type, and its goods, each with a title and prices. */
    private static String saleLayout(int type, int goods) {
        // saleLayout(40, 4) gives layout id 940 with items 400 to 403. Each item links to its own
        // numIId, holds a 750 by 300 picture as a JSON string, and has extraInfo titled Goods 40x
        // with a price of 2590 and a pricePro of 1990. Ids stay distinct across types while goods
        // is ten or fewer.
        StringBuilder sb = new StringBuilder("{\"type\":" + type + ",\"id\":" + (900 + type) + ",\"layoutItems\":[");
        for (int i = 0; i < goods; i++) {
            // The item id is the type times ten plus its index.
            int id = type * 10 + i;
            sb.append(i > 0 ? "," : "").append("{\"id\":").append(id).append(",\"url\":\"qbb6://mall/item?numIId=").append(id)
                    .append("\",\"picture\":\"{\\\"fid\\\":").append(id).append(",\\\"width\\\":750,\\\"height\\\":300}\"")
                    .append(",\"extraInfo\":{\"title\":\"Goods ").append(id).append("\",\"price\":2590,\"pricePro\":1990}}");
        }
        return sb.append("]}").toString();
    }

    /** The shop tab, signed in, as an operator lays out its home: each row draws, with its goods' titles and prices. */
    @Test
    public void shopHomeDrawsEveryRowOfItsLayout() throws Exception {
        // Holds the selected Shop sub tab.
        rig.server.hold("SubTabInfo", null, "{\"type\":0,\"name\":\"Shop\",\"selected\":true}");
        // Toys is the default category, so its page is the one checked below.
        rig.server.hold("SaleCategory", "cid", "{\"cid\":11,\"name\":\"Toys\",\"defaultSelect\":true}");
        rig.server.hold("SaleCategory", "cid", "{\"cid\":12,\"name\":\"Clothes\"}");
        // Banner, B1, B7, C1, C2, C4, E1, E2, X1, Y1, Y2, Y3, F1, F3, F4, F5.
        int[] types = {0, 5, 17, 20, 21, 23, 30, 31, 35, 40, 41, 43, 50, 53, 55, 57};
        // One layout per type, each with four goods, all in one group.
        StringBuilder group = new StringBuilder("{\"layouts\":[");
        for (int i = 0; i < types.length; i++) {
            group.append(i > 0 ? "," : "").append(saleLayout(types[i], 4));
        }
        // The finished group's "]}" closes the layouts array and the group object.
        rig.server.hold("SaleLayoutGroup", null, group.append("]}").toString());
        Activity main = rig.mainTab("13800005812");
        main.findViewById(R.id.tab_life).performClick();
        // The idle lets the layouts arrive before the pages are searched.
        ScreenRig.idle(2000);
        ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/mall2/mall-shop-home.png"));

        // The first category's page (the pager adds pages at index 0; each is tagged with its position).
        ViewGroup pager = (ViewGroup) find(main.findViewById(R.id.tab_content), com.dw.btime.mall.view.MallCrazyBuyListView.class).getParent();
        // Every child of the pager is checked, and the last child tagged 0 is the one kept.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(0).equals(pager.getChildAt(i).getTag())) {
                page = pager.getChildAt(i);
            }
        }
        // The category page's own list of layout rows.
        ListView rows = page.findViewById(R.id.list);
        StringBuilder shown = new StringBuilder();
        StringBuilder failed = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // The width is exact and the height free, so each row takes its natural height.
            row.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // A row's content description names its kind. String.valueOf turns a missing one into
            // the text null, which is then judged like any other name.
            String name = String.valueOf(row.getContentDescription());
            // Rows named starting with DIV, and the END row, may be flat. Any other row one pixel
            // high or less is reported.
            if (row.getMeasuredHeight() <= 1 && !name.startsWith("DIV") && !name.equals("END")) {
                failed.append(name).append(" has no height\n");
            } else if (row.getMeasuredHeight() > 1) {
                row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
                ScreenRig.save(row, new java.io.File("/tmp/mall2/shop-home-row" + i + ".png"));
            }
            // Texts are gathered from every row, flat or not.
            shown.append(ScreenRig.texts(row));
        }
        // The report lists every row without height at once.
        assertEquals("", failed.toString());
        // C2, E1, E2, X1, Y1, Y2 and Y3 rows name their goods; the goods rows show the sale price.
        for (int id : new int[] {210, 300, 310, 351, 400, 410, 430}) {
            // Ids follow saleLayout's rule of type times ten plus index, so 210 is the C2 row's
            // first goods and 351 the X1 row's second.
            assertTrue(id + "\n" + shown, shown.toString().contains("Goods " + id));
        }
        // pricePro 1990 shown as 19.9 means the sale price is drawn rather than 2590.
        assertTrue(shown.toString(), shown.toString().contains("19.9"));
    }

    /** Picks the row at position of the list dialog on show. */
    private static void pickInDialog(int position) throws Exception {
        // The dialog most recently shown; its first ListView holds the choices.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = find(d.getWindow().getDecorView(), ListView.class);
        // The row is built fresh from the adapter, and its position is passed as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // StartPath.idle lets the pick's effects settle before the caller reads the form.
        com.dw.btime.login.StartPath.idle();
    }

    /** A shipped order's goods line is returned: the form offers the operator's services and reasons; the order then shows the request. */
    @Test
    public void returnOfAShippedGoodsIsRequestedFromTheOrderDetail() throws Exception {
        // The seller's phone is expected later among the order detail's lines.
        rig.server.hold("MallItemData", "numIId", "{\"numIId\":9,\"title\":\"Wool socks\",\"price\":1250,\"quantity\":10,"
                + "\"seller\":{\"sid\":3,\"nick\":\"Sock shop\",\"phone\":\"4008001234\"}}");
        // After-sale statuses 1, 2 and 4 supply the titles and explanations the screens show:
        // status 1 titles the form, and 2 and 4 fill the request's record at its two stages.
        rig.server.hold("AfterSaleStatus", "status", "{\"status\":1,\"title\":\"Ask for a return\"}");
        rig.server.hold("AfterSaleStatus", "status", "{\"status\":2,\"title\":\"Return requested\",\"explanTitle\":\"Waiting for the seller\","
                + "\"explanDesList\":[\"The seller answers within two days\"]}");
        rig.server.hold("AfterSaleStatus", "status", "{\"status\":4,\"title\":\"Return agreed\",\"explanTitle\":\"Send the goods back\"}");
        // Two carriers; the second is picked on the parcel form.
        rig.server.hold("LogisticsCompany", "code", "{\"code\":71,\"company\":\"Swift Post\"}");
        rig.server.hold("LogisticsCompany", "code", "{\"code\":72,\"company\":\"River Express\"}");
        // Two after-sale types; the form opens on the first.
        rig.server.hold("AfterSaleType", "type", "{\"type\":1,\"name\":\"Refund only\"}");
        rig.server.hold("AfterSaleType", "type", "{\"type\":2,\"name\":\"Return and refund\"}");
        // Each reason carries the type it belongs to, and two of them belong to type 2.
        rig.server.hold("AfterSaleReason", "id", "{\"id\":31,\"des\":\"Never arrived\",\"reasonType\":1}");
        rig.server.hold("AfterSaleReason", "id", "{\"id\":32,\"des\":\"Wrong size\",\"reasonType\":2}");
        rig.server.hold("AfterSaleReason", "id", "{\"id\":33,\"des\":\"Arrived damaged\",\"reasonType\":2}");
        // The order below is added after this sign-in.
        rig.mainTab("13800005833");
        // One order holding two pairs of the socks.
        rig.call("POST", "/mall/v4/orders/add", "", "{\"list\":[{\"num\":2,\"status\":2,"
                + "\"goodsList\":[{\"numIId\":9,\"num\":2,\"title\":\"Wool socks\"}]}]}");
        Activity orders = ScreenRig.open(intent(MallMyOrderListActivity.class));
        ScreenRig.idle(1500);
        ListView rows = orders.findViewById(R.id.list);
        int at = -1;
        // at is reset to -1 on each miss, so the loop ends on the first row holding Wool socks.
        for (int i = 0; i < rows.getAdapter().getCount() && at < 0; i++) {
            at = ScreenRig.texts(rows.getAdapter().getView(i, null, rows)).contains("Wool socks") ? i : -1;
        }
        rows.performItemClick(null, at, 0);
        Activity detail = com.dw.btime.login.StartPath.next(orders);
        // The detail gets time to load the order's lines.
        ScreenRig.idle(1500);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/mall2/order-shipped.png"));
        ListView lines = detail.findViewById(R.id.list);
        View ret = null;
        // The first line with a visible return button is the goods line to return.
        for (int i = 0; i < lines.getAdapter().getCount() && ret == null; i++) {
            View row = lines.getAdapter().getView(i, null, lines);
            View tv = row.findViewById(R.id.return_tv);
            ret = tv != null && tv.getVisibility() == View.VISIBLE ? tv : null;
        }
        // Before any request, the button reads the str_return_apply_status1 text.
        assertEquals(detail.getString(R.string.str_return_apply_status1), ((TextView) ret).getText().toString());
        assertTrue(rowTexts(lines), rowTexts(lines).contains("4008001234"));
        // The return button's tap opens the form.
        ret.performClick();
        Activity form = com.dw.btime.login.StartPath.next(detail);
        ScreenRig.idle(1500);
        ScreenRig.save(form.getWindow().getDecorView(), new java.io.File("/tmp/mall2/apply-return.png"));
        // The form opens on the first held type.
        assertEquals("Refund only", ((TextView) form.findViewById(R.id.type_name)).getText().toString());
        // The form's title is status 1's title.
        assertEquals("Ask for a return", String.valueOf(((TitleBar) form.findViewById(R.id.title_bar)).getTitle()));

        // Sent without a reason: the form says so and stays.
        form.findViewById(R.id.submit_tv).performClick();
        ScreenRig.idle(500);
        // A submit without a reason gives the reason-empty toast and leaves the form open.
        assertEquals(form.getString(R.string.str_return_reason_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // Picks the second type at index 1; the reason list is then offered for that type.
        form.findViewById(R.id.type_ll).performClick();
        pickInDialog(1);
        form.findViewById(R.id.choose_ll).performClick();
        // Index 1 among all three reasons would be Wrong size. Arrived damaged therefore shows the
        // list holds only the type 2 reasons, 32 and 33, in that order.
        pickInDialog(1);
        assertEquals("Arrived damaged", ((TextView) form.findViewById(R.id.return_reason)).getText().toString());
        // Number, amount and remark are filled in through StartPath.type.
        com.dw.btime.login.StartPath.type(form, R.id.good_num, "2");
        com.dw.btime.login.StartPath.type(form, R.id.return_money, "20.00");
        com.dw.btime.login.StartPath.type(form, R.id.remark, "Seams torn open");
        ScreenRig.save(form.getWindow().getDecorView(), new java.io.File("/tmp/mall2/apply-return-filled.png"));
        form.findViewById(R.id.submit_tv).performClick();
        ScreenRig.idle(1500);
        // A full form is sent, and the form finishes.
        assertTrue(form.isFinishing());

        // The request shows its record; the order holds it.
        Activity sale = com.dw.btime.login.StartPath.next(form);
        // The record screen the submit started, given time to load.
        ScreenRig.idle(1500);
        ScreenRig.save(sale.getWindow().getDecorView(), new java.io.File("/tmp/mall2/apply-sale.png"));
        String record = ScreenRig.texts(sale.getWindow().getDecorView());
        // The record shows the chosen reason, the amount and the remark as they were entered.
        assertTrue(record, record.contains("Arrived damaged") && record.contains("20.00") && record.contains("Seams torn open"));
        assertTrue(record, record.contains("Return requested") && record.contains("Waiting for the seller"));
        // The detail screen and the finished form are passed to StartPath.returnResult before the
        // order and the detail's lines are read again.
        com.dw.btime.login.StartPath.returnResult(detail, form);
        ScreenRig.idle(1500);
        JsonArray held = rig.call("GET", "/mall/v4/order/list/get", "", null).getAsJsonArray("list");
        // Once the request is made, the order's reject field is expected at 100.
        assertEquals(100, held.get(0).getAsJsonObject().get("reject").getAsInt());
        // lines still belongs to the detail screen, so its adapter draws the lines anew from what
        // the screen now holds.
        String shown = rowTexts(lines);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/mall2/order-returning.png"));
        // The line's return button now reads the str_return_apply_status2 text.
        assertTrue(shown, shown.contains(detail.getString(R.string.str_return_apply_status2)));

        // The seller agrees (on the server); the request's record asks for the parcel's tracking, entered as the user sends it.
        long gid = held.get(0).getAsJsonObject().getAsJsonArray("goodsList").get(0).getAsJsonObject().get("gid").getAsLong();
        // The request's id is read back by the goods line's gid; the reply names its object
        // afterSaleAppy.
        long applyId = rig.call("GET", "/mall/v4/afterSale/user/apply/get", "gid=" + gid, null)
                .getAsJsonObject("afterSaleAppy").get("id").getAsLong();
        // Holding the request again under its id with status 4 moves it on, as the seller's
        // agreement does on the server.
        rig.server.hold("AfterSaleApply", "id", "{\"id\":" + applyId + ",\"status\":4}");
        ret = null;
        // The line's button is looked for afresh and tapped to open the updated record.
        for (int i = 0; i < lines.getAdapter().getCount() && ret == null; i++) {
            View tv = lines.getAdapter().getView(i, null, lines).findViewById(R.id.return_tv);
            ret = tv != null && tv.getVisibility() == View.VISIBLE ? tv : null;
        }
        ret.performClick();
        sale = com.dw.btime.login.StartPath.next(detail);
        ScreenRig.idle(1500);
        ScreenRig.save(sale.getWindow().getDecorView(), new java.io.File("/tmp/mall2/apply-agreed.png"));
        // The record shows status 4's explanation title.
        assertTrue(ScreenRig.texts(sale.getWindow().getDecorView()).contains("Send the goods back"));
        TextView enter = sale.findViewById(R.id.left_tv);
        // The record's left button offers to enter the parcel's tracking.
        assertEquals(sale.getString(R.string.str_enter_logi_info), enter.getText().toString());
        enter.performClick();
        Activity parcel = com.dw.btime.login.StartPath.next(sale);
        ScreenRig.idle(1500);
        // Sent without a carrier: the form says so and stays.
        parcel.findViewById(R.id.submit_tv).performClick();
        com.dw.btime.login.StartPath.idle();
        // A submit without a carrier gives the carrier toast, and the form stays.
        assertEquals(parcel.getString(R.string.str_return_logi_company_dlg_tip), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        parcel.findViewById(R.id.choose_ll).performClick();
        // Picks the second held carrier, which the company field is expected to name below.
        pickInDialog(1);
        com.dw.btime.login.StartPath.type(parcel, R.id.logistics_num, "RX20261215");
        // The time button opens a dialog, and its confirm view is tapped to accept it.
        parcel.findViewById(R.id.time_btn).performClick();
        com.dw.btime.login.StartPath.idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        ScreenRig.save(parcel.getWindow().getDecorView(), new java.io.File("/tmp/mall2/parcel.png"));
        assertEquals("River Express", ((TextView) parcel.findViewById(R.id.company)).getText().toString());
        // Listening starts just before the submit, so only this send is counted.
        java.util.List<android.os.Bundle> sent = ScreenRig.listen("/mall/v4/afterSale/user/logistics/add");
        parcel.findViewById(R.id.submit_tv).performClick();
        ScreenRig.idle(1500);
        assertEquals(1, sent.size());
        // The tracking is sent once and the parcel form finishes.
        assertTrue(parcel.isFinishing());
        // The parcel is on its way: the request moves on.
        assertEquals(6, rig.call("GET", "/mall/v4/afterSale/user/apply/get", "gid=" + gid, null)
                .getAsJsonObject("afterSaleAppy").get("status").getAsInt());
    }

    /** A received order's goods are reviewed from the order list: each row takes its stars and text, and the server holds both reviews. */
    @Test
    public void receivedOrderIsReviewedFromTheOrderList() throws Exception {
        // The order below is added after this sign-in.
        rig.mainTab("13800005842");
        // One order of two goods, both open to comment.
        rig.call("POST", "/mall/v4/orders/add", "", "{\"list\":[{\"num\":2,\"status\":5,\"goodsList\":["
                + "{\"numIId\":11,\"num\":1,\"title\":\"Wool hat\",\"allowComment\":true},"
                + "{\"numIId\":12,\"num\":1,\"title\":\"Mittens\",\"allowComment\":true}]}]}");
        Activity orders = ScreenRig.open(intent(MallMyOrderListActivity.class));
        ScreenRig.idle(1500);
        ListView rows = orders.findViewById(R.id.list);
        View review = null;
        // The first row with a visible comment button is the one tapped.
        for (int i = 0; i < rows.getAdapter().getCount() && review == null; i++) {
            View b = rows.getAdapter().getView(i, null, rows).findViewById(R.id.btn_comment);
            review = b != null && b.getVisibility() == View.VISIBLE ? b : null;
        }
        // The button reads the app's add-comment text.
        assertEquals(orders.getString(R.string.str_mall_order_add_comment), ((TextView) review).getText().toString());
        review.performClick();
        Activity form = com.dw.btime.login.StartPath.next(orders);
        // The form gets time to build its rows before they are filled.
        ScreenRig.idle(1000);
        android.support.v7.widget.RecyclerView goods = form.findViewById(R.id.list_view_comment);
        // Rows of goods (each followed by a divider): the first keeps its five stars, the second gets three.
        ((EditText) goods.getChildAt(0).findViewById(R.id.et_evaluation)).setText("Warm and soft");
        ((EditText) goods.getChildAt(2).findViewById(R.id.et_evaluation)).setText("Thumbs too short");
        ((android.widget.RatingBar) goods.getChildAt(2).findViewById(R.id.rating_bar_new)).setRating(3);
        // Saves a picture of the filled form.
        ScreenRig.save(form.getWindow().getDecorView(), new java.io.File("/tmp/mall3/review-order.png"));
        // Listening starts just before the submit, and one request is expected to carry both
        // reviews.
        java.util.List<android.os.Bundle> sent = ScreenRig.listen("/mall/v5/comment/add");
        ((ViewGroup) form.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ScreenRig.idle(1500);

        // One request was sent and the form finished.
        assertEquals(1, sent.size());
        assertTrue(form.isFinishing());
        // Each goods lists its review; the order's lines are reviewed.
        JsonArray hat = rig.call("GET", "/mall/v5/item/detail/comments/get", "numIId=11", null).getAsJsonArray("list");
        JsonArray mittens = rig.call("GET", "/mall/v5/item/detail/comments/get", "numIId=12", null).getAsJsonArray("list");
        // One review per goods, with the hat's text inside its commentData.
        assertEquals(1, hat.size());
        assertTrue(hat.toString(), hat.get(0).getAsJsonObject().get("commentData").getAsString().contains("Warm and soft"));
        // The mittens' rate is the three stars that were set.
        assertEquals(3, mittens.get(0).getAsJsonObject().get("rate").getAsInt());
        assertEquals(1, rig.call("GET", "/mall/v4/order/list/get", "", null).getAsJsonArray("list").get(0).getAsJsonObject()
                .getAsJsonArray("goodsList").get(1).getAsJsonObject().get("commented").getAsInt());
    }

    /** A review typed on the first goods of a long order, scrolled out of view before the submit, is sent with the others. */
    @Test
    public void reviewScrolledOutOfViewIsSentOnSubmit() throws Exception {
        rig.mainTab("13800005843");
        // The hat comes first, followed by five more goods numbered 12 to 16.
        StringBuilder lines = new StringBuilder("{\"numIId\":11,\"num\":1,\"title\":\"Wool hat\",\"allowComment\":true}");
        for (int n = 12; n <= 16; n++) {
            lines.append(",{\"numIId\":").append(n).append(",\"num\":1,\"title\":\"Goods ").append(n).append("\",\"allowComment\":true}");
        }
        // num 6 matches the six lines.
        rig.call("POST", "/mall/v4/orders/add", "", "{\"list\":[{\"num\":6,\"status\":5,\"goodsList\":[" + lines + "]}]}");
        Activity orders = ScreenRig.open(intent(MallMyOrderListActivity.class));
        ScreenRig.idle(1500);
        ListView rows = orders.findViewById(R.id.list);
        View review = null;
        for (int i = 0; i < rows.getAdapter().getCount() && review == null; i++) {
            View b = rows.getAdapter().getView(i, null, rows).findViewById(R.id.btn_comment);
            review = b != null && b.getVisibility() == View.VISIBLE ? b : null;
        }
        // The first visible comment button opens the form for this order.
        review.performClick();
        Activity form = com.dw.btime.login.StartPath.next(orders);
        ScreenRig.idle(1000);
        android.support.v7.widget.RecyclerView goods = form.findViewById(R.id.list_view_comment);
        ((EditText) goods.getChildAt(0).findViewById(R.id.et_evaluation)).setText("Warm and soft");
        // The user scrolls down to the last goods, and the first row leaves the screen.
        goods.scrollToPosition(goods.getAdapter().getItemCount() - 1);
        // requestLayout and the idle make the list lay out at the new position.
        goods.requestLayout();
        ScreenRig.idle(500);
        // Position 0 has no holder, so the hat's row and its EditText are off the list when submit
        // is tapped.
        assertTrue(goods.findViewHolderForAdapterPosition(0) == null);
        ((ViewGroup) form.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ScreenRig.idle(1500);

        // The form still sends and finishes.
        assertTrue(form.isFinishing());
        JsonArray hat = rig.call("GET", "/mall/v5/item/detail/comments/get", "numIId=11", null).getAsJsonArray("list");
        assertEquals(1, hat.size());
        // The hat's review, typed before the scroll, is held by the server.
        assertTrue(hat.toString(), hat.get(0).getAsJsonObject().get("commentData").getAsString().contains("Warm and soft"));
    }

    /** A review of an order that starts with a made photo page: the goods scrolled to below it show their thumbnails, and the page shows again scrolled back. */
    @Test
    public void reviewRowsScrolledPastAPhotoPageShowTheirThumbnails() throws Exception {
        rig.mainTab("13800005845");
        // The first goods carries customData, a JSON string holding one page of 600 by 600.
        StringBuilder lines = new StringBuilder("{\"numIId\":11,\"num\":1,\"title\":\"Photo book\",\"allowComment\":true,"
                + "\"customData\":\"{\\\"retPageList\\\":[{\\\"width\\\":600,\\\"height\\\":600}]}\"}");
        // Seven more goods, 12 to 18, make eight lines in all, matching num 8.
        for (int n = 12; n <= 18; n++) {
            lines.append(",{\"numIId\":").append(n).append(",\"num\":1,\"title\":\"Goods ").append(n).append("\",\"allowComment\":true}");
        }
        rig.call("POST", "/mall/v4/orders/add", "", "{\"list\":[{\"num\":8,\"status\":5,\"goodsList\":[" + lines + "]}]}");
        Activity orders = ScreenRig.open(intent(MallMyOrderListActivity.class));
        ScreenRig.idle(1500);
        ListView rows = orders.findViewById(R.id.list);
        View review = null;
        for (int i = 0; i < rows.getAdapter().getCount() && review == null; i++) {
            View b = rows.getAdapter().getView(i, null, rows).findViewById(R.id.btn_comment);
            review = b != null && b.getVisibility() == View.VISIBLE ? b : null;
        }
        // Opens the review form for the eight-line order.
        review.performClick();
        Activity form = com.dw.btime.login.StartPath.next(orders);
        ScreenRig.idle(1000);
        android.support.v7.widget.RecyclerView goods = form.findViewById(R.id.list_view_comment);
        // The first row shows its page view when the form opens.
        assertEquals(View.VISIBLE, goods.getChildAt(0).findViewById(R.id.page).getVisibility());
        // The user scrolls down through the goods; the photo page's row leaves the screen.
        for (int i = 0; i < 30 && goods.findViewHolderForAdapterPosition(0) != null; i++) {
            // Scrolls 60 pixels at a time, at most 30 steps or 1800 pixels, and stops as soon as
            // position 0 has no holder.
            goods.scrollBy(0, 60);
            ScreenRig.idle(100);
        }
        // 600 more pixels move the rows now shown well past the page's row.
        goods.scrollBy(0, 600);
        ScreenRig.idle(300);
        // The page's row must be off the list before the thumbnails are checked.
        assertTrue(goods.findViewHolderForAdapterPosition(0) == null);
        // Every attached row either has no thumbnail view or shows it.
        for (int i = 0; i < goods.getChildCount(); i++) {
            View thumb = goods.getChildAt(i).findViewById(R.id.iv_thumb);
            assertTrue("row " + i, thumb == null || thumb.getVisibility() == View.VISIBLE);
        }
        // Scrolled back up: the photo page shows in its row again.
        goods.scrollToPosition(0);
        // The idle lets the list bring position 0 back.
        ScreenRig.idle(300);
        ViewGroup page = goods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.page);
        assertEquals(View.VISIBLE, page.getVisibility());
        // One child for the one page the customData holds.
        assertEquals(1, page.getChildCount());
    }

    @Test
    public void payResultShowsFailedWhenTheServerSaysUnpaid() throws Exception {
        // The pay SDK reported success (100), as MallOrderBaseActivity hands it on; the server's word decides.
        java.util.List<android.os.Bundle> asked = ScreenRig.listen("/mall/v4/trade/result/get");
        // Extras as the pay flow passes them: the result, trade id 55 and pay type 1.
        Intent intent = intent(MallPayResultActivity.class);
        intent.putExtra("mall_pay_result", 100);
        intent.putExtra("mall_trade_id", 55L);
        intent.putExtra("mall_pay_type", 1);
        MallPayResultActivity screen = Robolectric.buildActivity(MallPayResultActivity.class, intent).setup().get();
        ScreenRig.idle(2000);

        // One request for the trade's result.
        assertEquals(1, asked.size());
        TitleBar title = screen.findViewById(R.id.title_bar);
        // The title follows the server's reply and shows the pay-failed text, although the extra
        // said 100.
        assertEquals(screen.getString(R.string.str_mall_pay_failed), String.valueOf(title.getTitle()));
    }

    /** A full-width picture row whose picture data gives no size is drawn with the rows after it. */
    @Test
    public void shopHomePictureRowWithoutASizeDraws() throws Exception {
        rig.server.hold("SubTabInfo", null, "{\"type\":0,\"name\":\"Shop\",\"selected\":true}");
        rig.server.hold("SaleCategory", "cid", "{\"cid\":11,\"name\":\"Toys\",\"defaultSelect\":true}");
        // A type 46 layout whose picture JSON has an fid but no width or height, followed by
        // saleLayout(40, 1), whose one goods is Goods 400.
        rig.server.hold("SaleLayoutGroup", null, "{\"layouts\":[{\"type\":46,\"id\":946,\"layoutItems\":[{\"id\":460,"
                + "\"picture\":\"{\\\"fid\\\":460}\"}]}," + saleLayout(40, 1) + "]}");
        Activity main = rig.mainTab("13800005813");
        main.findViewById(R.id.tab_life).performClick();
        // The idle lets the layouts arrive before the rows are drawn.
        ScreenRig.idle(2000);

        ListView rows = find(main.findViewById(R.id.tab_content), com.dw.btime.mall.view.MallCrazyBuyListView.class).findViewById(R.id.list);
        String shown = rowTexts(rows);
        // Goods 400 appearing shows the rows after the sizeless picture were drawn too.
        assertTrue(shown, shown.contains("Goods 400"));
    }

    /** The detail page's buyers' tab left at once for the detail tab: the buyers that come back later don't cover the detail. */
    @Test
    public void goodsDetailTabChosenBeforeTheBuyersComeStaysFreeOfThem() throws Exception {
        // Goods 61 with a detail page on the rig's server.
        holdGoods(61, "\"title\":\"Knitted bib\",\"price\":1290,\"quantity\":10,\"detailUrl\":\"" + rig.server.url() + "/pic/61.html\"");
        // One buyer record for goods 61, tied to the current uid.
        rig.server.hold("MallItemBuyerRecord", "id", "{\"id\":72,\"numIId\":61,\"count\":1,\"uid\":"
                + BTEngine.singleton().getUserMgr().getUID() + "}");
        Intent intent = intent(MallMommyBuyItemDetailActivity.class);
        intent.putExtra("mall_numiid", 61L);
        Activity detail = Robolectric.buildActivity(MallMommyBuyItemDetailActivity.class, intent).setup().get();
        // The detail gets time to load before its second tab is chosen.
        ScreenRig.idle(2000);
        detail.findViewById(R.id.tab2).performClick();
        ScreenRig.idle(1000);
        com.dw.btime.mall.view.MallDetailWebView page = find(detail.findViewById(R.id.viewpager), com.dw.btime.mall.view.MallDetailWebView.class);
        // The record tab and then the detail tab are tapped with no idle between them, so the
        // buyers' reply arrives after the detail tab is chosen.
        page.findViewById(R.id.tv_group_tab_record).performClick();
        page.findViewById(R.id.tv_detail).performClick();
        ScreenRig.idle(1500);

        // After every reply is in, the page's view_group holds no RecyclerView.
        assertTrue(find(page.findViewById(R.id.view_group), android.support.v7.widget.RecyclerView.class) == null);
    }

    /** The confirm screen's add-on row: the seller's offer as its text, the offer's link word beside the arrow. */
    @Test
    public void orderConfirmShowsTheSellersAddOnOfferBesideItsLink() throws Exception {
        // The seller sid 5 ties this goods to the offer held next, which also has sid 5. Goods 7
        // is the goods that oneOrder puts in the order.
        holdGoods(7, "\"title\":\"Bib\",\"price\":990,\"seller\":{\"sid\":5,\"nick\":\"Tots\"}");
        // The seller's offer: its title is the row's text and its des the link word.
        rig.server.hold("SaleCartBarTip", "id", "{\"id\":1,\"sid\":5,\"title\":\"Buy 10.00 more, post free\",\"des\":\"Add on\"}");
        // The order is put in the manager before the screen opens.
        BTEngine.singleton().getMallMgr().setTempMallOrderList(oneOrder("Bib"));
        MallOrderConfirmActivity screen = Robolectric.buildActivity(MallOrderConfirmActivity.class,
                intent(MallOrderConfirmActivity.class)).setup().get();
        ScreenRig.idle(1500);

        ListView rows = screen.findViewById(R.id.list);
        View addOn = null;
        // The first row that is a MallOrderAddOnItemView is the one read.
        for (int i = 0; i < rows.getAdapter().getCount() && addOn == null; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            addOn = row instanceof com.dw.btime.mall.view.MallOrderAddOnItemView ? row : null;
        }
        // The offer's title is the row's main text.
        assertEquals("Buy 10.00 more, post free", ((TextView) addOn.findViewById(R.id.tv_order_addon_title)).getText().toString());
        // The offer's des is the word beside the arrow.
        assertEquals("Add on", ((TextView) addOn.findViewById(R.id.tv_order_addon_des)).getText().toString());
    }

    /** The brands the brand list asks for are kept by the mall manager, where the list reads them. */
    @Test
    public void brandsAskedForAreKeptForTheBrandList() throws Exception {
        rig.server.hold("MallFamousBrand", "brandid", "{\"brandid\":1,\"name\":\"Tots\"}");
        rig.server.hold("MallFamousBrand", "brandid", "{\"brandid\":2,\"name\":\"Knits\"}");
        // The manager is asked directly, without any screen open.
        BTEngine.singleton().getMallMgr().refreshBrandList(0, true);
        ScreenRig.idle(800);

        java.util.List<com.bravero.webser.mall.api.MallFamousBrand> brands = BTEngine.singleton().getMallMgr().getMallBrandList();
        // A null list counts as zero, so the assertion fails with a count instead of throwing.
        assertEquals(2, brands == null ? 0 : brands.size());
    }

    /** A reminder set on one flash-sale goods of a set marks that goods alone. */
    @Test
    public void seckillReminderMarksOnlyTheChosenGoods() throws Exception {
        rig.server.hold("SaleSeckillItem", "schItemId", "{\"schItemId\":21,\"title\":\"Bib\"}");
        rig.server.hold("SaleSeckillItem", "schItemId", "{\"schItemId\":22,\"title\":\"Hat\"}");
        com.dw.btime.engine.MallMgr mgr = BTEngine.singleton().getMallMgr();
        // Loads set 5's items into the manager before the reminder is set on one of them.
        mgr.requestSecKillItemListGet(5L, 0, 0, true);
        ScreenRig.idle(800);
        // Sets a reminder on item 22 of set 5.
        mgr.requestSecKillRemindSet(5L, 22L, true);
        ScreenRig.idle(800);

        java.util.List<com.dw.btime.dto.mall.sale.SaleSeckillItem> items = mgr.getSaleSecKillItemList(5L);
        // Both items are still there after the reminder is set.
        assertEquals(2, items.size());
        for (com.dw.btime.dto.mall.sale.SaleSeckillItem item : items) {
            // withRemind must be true exactly when the id is 22. A null withRemind counts as false
            // through Boolean.TRUE.equals.
            assertEquals(item.getTitle(), item.getSchItemId() == 22L, Boolean.TRUE.equals(item.getWithRemind()));
        }
    }

    /** A buyer's review photo held as a web address opens large at the photo tapped. */
    @Test
    public void reviewPhotoHeldAsAnAddressOpensLargeWhereTapped() throws Exception {
        String pic = rig.server.url() + "/pic/";
        // The review's data is a JSON string of two type 1 entries, each holding a picture address
        // under the rig's server.
        holdGoods(81, "\"title\":\"Bib\",\"price\":990,\"comment\":{\"comments\":[{\"commentid\":61,\"numIId\":81,"
                + "\"data\":\"[{\\\"type\\\":1,\\\"data\\\":\\\"" + pic + "c1.jpg\\\"},"
                + "{\\\"type\\\":1,\\\"data\\\":\\\"" + pic + "c2.jpg\\\"}]\"}]}");
        // Opens the goods page for goods 81 directly.
        Activity detail = Robolectric.buildActivity(MallMommyBuyItemDetailActivity.class,
                intent(MallMommyBuyItemDetailActivity.class).putExtra("mall_numiid", 81L)).setup().get();
        ScreenRig.idle(1500);

        // The reviews are rows of the first page's list under the view pager.
        ListView rows = find(detail.findViewById(R.id.viewpager), ListView.class);
        View thumb = null;
        // The first MallMommyBuyCommentView row is used. Its iv_thumb_1 is expected to be the
        // second photo, at position 1.
        for (int i = 0; i < rows.getAdapter().getCount() && thumb == null; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            thumb = row instanceof com.dw.btime.mall.view.MallMommyBuyCommentView ? row.findViewById(R.id.iv_thumb_1) : null;
        }
        thumb.performClick();
        // The intent the tap started, read without running the screen it names.
        Intent large = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
        // A missing intent gives -1, so this assertion fails instead of the next line throwing.
        assertEquals(1, large == null ? -1 : large.getIntExtra("position", -1));
        // The photo addresses are handed on as a list, and index 1 is c2.jpg.
        assertEquals(pic + "c2.jpg", large.getStringArrayListExtra("gson_list").get(1));
    }

    /** The goods' full review list: a review photo held as an address opens large where it was tapped too. */
    @Test
    public void reviewListPhotoHeldAsAnAddressOpensLargeWhereTapped() throws Exception {
        String pic = rig.server.url() + "/pic/";
        // The comment record, keyed by commentid, holds commentData, a JSON string of the two
        // picture entries.
        rig.server.hold("MallCommentDataAndUserData", "commentid", "{\"commentid\":62,\"numIId\":82,\"commentData\":\"[{\\\"type\\\":1,"
                + "\\\"data\\\":\\\"" + pic + "c1.jpg\\\"},{\\\"type\\\":1,\\\"data\\\":\\\"" + pic + "c2.jpg\\\"}]\"}");
        // Opens the full review list with item 82 and activity_type 2.
        Activity list = Robolectric.buildActivity(MallMommyBuyCommentListActivity.class,
                intent(MallMommyBuyCommentListActivity.class).putExtra("item_id", 82L).putExtra("activity_type", 2)).setup().get();
        ScreenRig.idle(1500);

        // The first ListView in the window holds the reviews.
        ListView rows = find(list.getWindow().getDecorView(), ListView.class);
        View thumb = null;
        // The first MallMommyBuyCommentView row is used, and its iv_thumb_1 is tapped.
        for (int i = 0; i < rows.getAdapter().getCount() && thumb == null; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            thumb = row instanceof com.dw.btime.mall.view.MallMommyBuyCommentView ? row.findViewById(R.id.iv_thumb_1) : null;
        }
        thumb.performClick();
        Intent large = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        // A missing intent gives -1, so the failure is a clear mismatch.
        assertEquals(1, large == null ? -1 : large.getIntExtra("position", -1));
        // As on the goods page, index 1 of the list is c2.jpg.
        assertEquals(pic + "c2.jpg", large.getStringArrayListExtra("gson_list").get(1));
    }

    /** Two photos picked for a return, the second before the first is sent: both are kept. */
    @Test
    public void returnPhotoPickedWhileTheFirstIsSentKeepsBoth() throws Exception {
        // The photos below are sent while this user is signed in.
        rig.mainTab("13800005891");
        java.util.List<String> files = new ArrayList<>();
        // Writes two 64 by 48 JPEG files at quality 90 into DCIM on external storage, as picked
        // photos.
        for (int i = 0; i < 2; i++) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/return" + i + ".jpg");
            // mkdirs makes sure the DCIM folder exists before the file is written.
            file.getParentFile().mkdirs();
            // try-with-resources closes each stream, so each file is complete before the form
            // reads it.
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            files.add(file.getPath());
        }
        // Opens the return form for order 1 and goods 7.
        MallApplyReturnActivity form = Robolectric.buildActivity(MallApplyReturnActivity.class, intent(MallApplyReturnActivity.class)
                .putExtra("mall_order_id", 1L).putExtra("mall_goods_id", 7L)).setup().get();
        ScreenRig.idle(500);
        // The two photos are picked back to back with no idle between, so the second arrives while
        // the first is still being handled.
        form.onSelectPhoto(files.get(0), System.currentTimeMillis(), false);
        form.onSelectPhoto(files.get(1), System.currentTimeMillis(), false);
        // The long idle lets both photos finish before the slots are checked.
        ScreenRig.idle(3000);

        // Two photos: the third slot is the one that adds more.
        assertEquals(View.VISIBLE, form.findViewById(R.id.thumb3).getVisibility());
    }
}
