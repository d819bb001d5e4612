/*
 * Robolectric tests of the mall screens: goods detail, cart, order confirmation, order list,
 * coupons, reviews and add-on lists. A ScreenRig runs a server whose records are seeded with
 * rig.server.hold(type, key, json); rig.call reads the server's state back so it can be checked
 * after a screen acts. Screens are built from intents, or followed through the activities they
 * start with StartPath.next and shadowOf(...).getNextStartedActivity, and ScreenRig.idle gives
 * replies time to arrive. Assertions compare the texts that rows and bars draw. Held prices are in
 * cents, and the screens show them in units: 2590 is shown as 25.90.
 */
package com.dw.btime.mall;

import static com.dw.btime.testing.ScreenRig.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.dw.btime.R;
import com.dw.btime.testing.ScreenRig;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MallCartOrderTest {
    /**
     * A fresh rig for each test instance; setUp starts it and tearDown stops it, so held records
     * do not leak between tests.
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

    /** The texts of every row the list's adapter holds (headers too), as each row is drawn. */
    private static String rowTexts(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Each position is drawn with a null convertView, so rows that are not on screen are still
        // built and read. A missing adapter gives an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(ScreenRig.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** A goods of the shop's catalogue, as the server holds it. */
    private void holdItem(long numIId, String title, long priceCents) {
        // Builds the minimal record: holdItem(7, "Sun hat", 2590) holds {"numIId":7,"title":"Sun
        // hat","price":2590}.
        holdItem("{\"numIId\":" + numIId + ",\"title\":\"" + title + "\",\"price\":" + priceCents + "}");
    }

    private void holdItem(String json) {
        // Goods are held under the MallItemData type and keyed by their numIId field.
        rig.server.hold("MallItemData", "numIId", json);
    }

    /** The goods detail as BTUrl's mall detail route opens it. */
    private static MallItemDetailActivity openDetail(long numIId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallItemDetailActivity.class);
        // The detail reads the goods id from the mall_numiid extra; the wait of 1500 ms lets the
        // item load and draw before the test reads it.
        intent.putExtra("mall_numiid", numIId);
        MallItemDetailActivity screen = Robolectric.buildActivity(MallItemDetailActivity.class, intent).setup().get();
        ScreenRig.idle(1500);
        return screen;
    }

    /** Taps "add to cart" on the detail's bottom bar and confirms the count. */
    private static void addToCart(MallItemDetailActivity detail) throws InterruptedException {
        // The bottom bar comes in two layouts; the button that is shown is tapped, and
        // tv_add_card1 is used when tv_add_card is hidden.
        View add = detail.findViewById(R.id.tv_add_card).isShown() ? detail.findViewById(R.id.tv_add_card)
                : detail.findViewById(R.id.tv_add_card1);
        add.performClick();
        // The add button opens the count sheet; its confirm is what puts the goods in the cart.
        detail.findViewById(R.id.btn_count_confirm).performClick();
        ScreenRig.idle(1000);
    }

    /** Taps the cart button of the detail's bottom bar. */
    private static void tapCart(MallItemDetailActivity detail) {
        (detail.findViewById(R.id.tv_card).isShown() ? detail.findViewById(R.id.tv_card) : detail.findViewById(R.id.tv_card1)).performClick();
    }

    private JsonArray cartHeld() throws Exception {
        // Reads the goods of the first rebate group of the first seller. Gson's JsonArray.get(0)
        // throws if the cart has no seller or group, so callers must have added goods first.
        return rig.call("GET", "/mall/v5/goods/list/get", "", null).getAsJsonArray("sellerGoodsList").get(0)
                .getAsJsonObject().getAsJsonArray("rebateGoodsList").get(0).getAsJsonObject().getAsJsonArray("goodsList");
    }

    /**
     * A signed-in user puts held goods in the cart: the cart shows their price (a running flash sale's for the hat, the list
     * price for the boots, whose sale has ended); checkout confirms an order at those prices.
     */
    @Test
    public void cartShowsTheGoodsPriceAndTheOrderIsConfirmedAtIt() throws Exception {
        // The sale windows are set relative to now: the hat's sale began an hour ago (3600000 ms)
        // and ends in two hours, while the boots' sale ended an hour ago.
        long now = System.currentTimeMillis();
        holdItem("{\"numIId\":7,\"title\":\"Sun hat\",\"price\":2590,\"quantity\":10,\"seller\":{\"sid\":5,\"nick\":\"Hat shop\"},"
                + "\"secData\":{\"seckillStart\":" + (now - 3600000L) + ",\"seckillEnd\":" + (now + 7200000L) + ",\"secKillPrice\":1990}}");
        holdItem("{\"numIId\":8,\"title\":\"Rain boots\",\"price\":4500,\"quantity\":10,\"seller\":{\"sid\":5,\"nick\":\"Hat shop\"},"
                + "\"secData\":{\"seckillStart\":" + (now - 7200000L) + ",\"seckillEnd\":" + (now - 3600000L) + ",\"secKillPrice\":3000}}");
        // Brings up the main tab for a user signed in with this phone, so the cart belongs to that
        // user.
        rig.mainTab("13800005801");
        addToCart(openDetail(8));
        MallItemDetailActivity detail = openDetail(7);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/mall2/goods-detail.png"));
        addToCart(detail);
        assertEquals("Added to your cart", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        tapCart(detail);
        MallGoodsCardActivity cart = Robolectric.buildActivity(MallGoodsCardActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ScreenRig.idle(1500);
        ScreenRig.save(cart.getWindow().getDecorView(), new java.io.File("/tmp/mall2/mall-cart.png"));
        String shown = rowTexts(cart.findViewById(R.id.list)) + ScreenRig.texts(cart.findViewById(R.id.bottom_bar));
        // 19.90 is the hat's running sale price (1990), and 45.00 is the boots' list price (4500),
        // because their sale is over.
        assertTrue(shown, shown.contains("19.90") && shown.contains("45.00") && shown.contains("Hat shop"));
        // The selected goods' total shows beside the checkout button.
        assertTrue(ScreenRig.texts(cart.findViewById(R.id.bottom_bar)), ScreenRig.texts(cart.findViewById(R.id.bottom_bar)).contains("64.90"));

        // tv_oper is the checkout button; with two goods, the idle lets the server's preparing
        // reply arrive before a screen is started.
        cart.findViewById(R.id.tv_oper).performClick();
        ScreenRig.idle(1500); // two goods: the server prepares the order first
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(MallOrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        MallOrderConfirmActivity confirm = Robolectric.buildActivity(MallOrderConfirmActivity.class, next).setup().get();
        ScreenRig.idle(2000);
        ScreenRig.save(confirm.getWindow().getDecorView(), new java.io.File("/tmp/mall2/mall-confirm.png"));
        String order = rowTexts(confirm.findViewById(R.id.list)) + ScreenRig.texts(confirm.getWindow().getDecorView());
        // The confirm screen repeats the hat's price, the 64.90 total and a count of two items.
        assertTrue(order, order.contains("19.90") && order.contains("64.90") && order.contains("Items: 2"));
        // The order the server recorded is paid in cents: 1990 + 4500 = 6490.
        assertEquals(6490L, rig.call("GET", "/mall/v4/order/list/get", "", null).getAsJsonArray("list").get(0)
                .getAsJsonObject().get("payment").getAsLong());
    }

    /** A goods in the cart opens the shop's detail from its row; the detail's review title opens the goods' reviews with their satisfaction. */
    @Test
    public void cartRowOpensTheGoodsDetailAndItsReviews() throws Exception {
        // The goods' coupon tip, and the coupons it offers, as the operator sets them up.
        holdItem("{\"numIId\":7,\"title\":\"Sun hat\",\"price\":2590,\"pricePro\":1990,\"quantity\":10,\"seller\":{\"sid\":5,\"nick\":\"Hat shop\"},"
                + "\"cells\":[{\"type\":3,\"prefix\":\"Deals\",\"tip\":[{\"tag\":\"Coupon\",\"text\":\"Take 5 off\"}]}]}");
        // Two coupons are held for goods 7 under their couponId; the popup must list both titles.
        rig.server.hold("MallItemDetailCoupon", "couponId", "{\"couponId\":81,\"numIId\":7,\"pricePrefix\":\"$\",\"price\":\"5\",\"couponTitle\":\"Five off hats\"}");
        rig.server.hold("MallItemDetailCoupon", "couponId", "{\"couponId\":82,\"numIId\":7,\"pricePrefix\":\"$\",\"price\":\"12\",\"couponTitle\":\"Twelve off over 60\"}");
        rig.server.hold("MallCouponModel", "mid", "{\"mid\":82,\"title\":\"Twelve off over 60\"}");
        // The coupon list record gives the popup the title that is checked below.
        rig.server.hold("MallItemDetailCouponListRes", "numIId", "{\"numIId\":7,\"title\":\"Coupons for hats\"}");
        // commentData is a JSON array inside a JSON string, hence the doubly escaped quotes.
        rig.server.hold("MallCommentDataAndUserData", "commentid", "{\"commentid\":61,\"numIId\":7,\"userName\":\"Mia\",\"rate\":5,"
                + "\"commentData\":\"[{\\\"type\\\":0,\\\"data\\\":\\\"Fits well\\\"}]\"}");
        rig.server.hold("MallCommentDataAndUserData", "commentid", "{\"commentid\":62,\"numIId\":7,\"userName\":\"Leo\",\"rate\":2,"
                + "\"commentData\":\"[{\\\"type\\\":0,\\\"data\\\":\\\"Too small\\\"}]\"}");
        rig.mainTab("13800005841");
        MallItemDetailActivity first = openDetail(7);
        addToCart(first);
        tapCart(first);
        android.app.Activity cart = com.dw.btime.login.StartPath.next(first);
        ScreenRig.idle(1500);
        ListView rows = cart.findViewById(R.id.list);
        int at = -1;
        // at stays -1 until a row shows the hat; the loop stops at the first match.
        for (int i = 0; i < rows.getAdapter().getCount() && at < 0; i++) {
            at = ScreenRig.texts(rows.getAdapter().getView(i, null, rows)).contains("Sun hat") ? i : -1;
        }
        rows.performItemClick(null, at, 0);
        android.app.Activity detail = com.dw.btime.login.StartPath.next(cart);
        ScreenRig.idle(1500);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/mall3/shop-detail.png"));
        // A cart row opens MallMommyBuyItemDetailActivity, not the MallItemDetailActivity the test
        // began from.
        assertEquals(MallMommyBuyItemDetailActivity.class, detail.getClass());
        // The detail's lines sit inside its view pager, so the ListView is found by searching
        // under it.
        ListView lines = find(detail.findViewById(R.id.viewpager), ListView.class);
        String shown = rowTexts(lines);
        // 19.9 is the hat's pricePro of 1990.
        assertTrue(shown, shown.contains("Sun hat") && shown.contains("19.9"));

        // The coupon tip opens the goods' coupons; the second is taken.
        com.dw.btime.mall.view.MallBaseInfoView info = find(lines, com.dw.btime.mall.view.MallBaseInfoView.class);
        ((View) info.findViewById(R.id.iv_arrow).getParent()).performClick();
        com.dw.btime.login.StartPath.idle();
        // The popup is reached through the private fields couponPopWindow and popupWindow;
        // renaming either field breaks this lookup.
        java.lang.reflect.Field f = info.getClass().getDeclaredField("couponPopWindow");
        f.setAccessible(true);
        Object pop = f.get(info);
        f = pop.getClass().getDeclaredField("popupWindow");
        f.setAccessible(true);
        View coupons = ((android.widget.PopupWindow) f.get(pop)).getContentView();
        ScreenRig.save(coupons, new java.io.File("/tmp/mall4/shop-coupons.png"));
        String offered = ScreenRig.texts(coupons);
        assertEquals("Coupons for hats", ((android.widget.TextView) coupons.findViewById(R.id.tv_coupon_title)).getText().toString());
        assertTrue(offered, offered.contains("Five off hats") && offered.contains("Twelve off over 60"));
        android.support.v7.widget.RecyclerView couponRows = coupons.findViewById(R.id.rv_coupon);
        // Child 1 is the second coupon row; tapping its obtain button asks the server for that
        // coupon.
        couponRows.getChildAt(1).findViewById(R.id.tv_obtain).performClick();
        ScreenRig.idle(1000);
        // After the tap, the server lists exactly one coupon taken by the user.
        assertEquals(1, rig.call("GET", "/mall/coupon/items/get", "", null).getAsJsonArray("list").size());
        assertTrue(ScreenRig.texts(couponRows.getChildAt(1)), ScreenRig.texts(couponRows.getChildAt(1))
                .contains(detail.getString(R.string.mall_detail_coupon_pop_has_received)));

        View title = null;
        // Looks for the row whose text is the comment title formatted with 2, the number of
        // comments held for goods 7.
        for (int i = 0; i < lines.getAdapter().getCount() && title == null; i++) {
            View row = lines.getAdapter().getView(i, null, lines);
            title = ScreenRig.texts(row).contains(detail.getString(R.string.str_mall_detail_comment_title, 2)) ? row : null;
        }
        title.performClick();
        android.app.Activity reviews = com.dw.btime.login.StartPath.next(detail);
        ScreenRig.idle(1500);
        ScreenRig.save(reviews.getWindow().getDecorView(), new java.io.File("/tmp/mall3/shop-reviews.png"));
        String said = rowTexts(reviews.findViewById(R.id.list));
        assertTrue(said, said.contains("Fits well") && said.contains("Too small"));
        // One of the two is rated 4 stars or more.
        assertTrue(said, said.contains("50.0" + reviews.getString(R.string.str_mall_detail_comment_stisf_value)));
    }

    /**
     * A signed-in user checks out a goods from the cart and submits the order without a delivery address (the app asks
     * for one); then taps "Pay" on it in "my orders": the trade's Alipay order goes to the payment (which answers
     * cancelled), the app shows its pay result, and the order stays unpaid.
     */
    @Test
    public void payOfAnOrderGoesToAlipayAndTheCancelledOrderStaysUnpaid() throws Exception {
        holdItem("{\"numIId\":7,\"title\":\"Sun hat\",\"price\":2590,\"quantity\":10,\"seller\":{\"sid\":5,\"nick\":\"Hat shop\"}}");
        // Holds one pay type, type 2, marked as selected and described as Alipay, so that payment
        // goes through PayTask.
        rig.server.hold("MallTradePayInfo", "type", "{\"type\":2,\"payTypeDes\":\"Alipay\",\"selected\":true}");
        rig.mainTab("13800005811");
        // Cleared so the counts of PayTask orders below start from zero.
        com.alipay.sdk.app.PayTask.orders().clear();
        MallItemDetailActivity detail = openDetail(7);
        addToCart(detail);
        tapCart(detail);
        android.app.Activity cart = com.dw.btime.login.StartPath.next(detail);
        ScreenRig.idle(1500);
        cart.findViewById(R.id.tv_oper).performClick();
        android.app.Activity confirm = com.dw.btime.login.StartPath.next(cart);
        ScreenRig.idle(2000);
        // Submitted without a delivery address: the app asks for one, and nothing is paid.
        confirm.findViewById(R.id.tv_oper).performClick();
        ScreenRig.idle(1000);
        ScreenRig.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new java.io.File("/tmp/mall4/submit-no-address.png"));
        String asked = ScreenRig.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Either of the two empty-address tips is accepted as the app's request for an address.
        assertTrue(asked, asked.contains(confirm.getString(R.string.str_mall_address_empty_tip1)) || asked.contains(confirm.getString(R.string.str_mall_address_empty_tip)));
        ShadowDialog.getLatestDialog().dismiss();
        // Refusing the submit without an address sent nothing to PayTask.
        assertEquals(0, com.alipay.sdk.app.PayTask.orders().size());

        MallMyOrderListActivity orders = Robolectric.buildActivity(MallMyOrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallMyOrderListActivity.class)).setup().get();
        ScreenRig.idle(1500);
        ScreenRig.save(orders.getWindow().getDecorView(), new java.io.File("/tmp/mall4/orders-to-pay.png"));
        // Taps the entry in the order list that shows the to-pay string.
        com.dw.btime.community.CommunityScreensTest.click(orders.findViewById(R.id.list), orders.getString(R.string.str_mall_order_to_pay));
        ScreenRig.idle(2000);
        assertEquals(1, com.alipay.sdk.app.PayTask.orders().size());
        String order = com.alipay.sdk.app.PayTask.orders().get(0);
        // The order string carries total_fee 25.90, from the hat's price of 2590, and the goods
        // title.
        assertTrue(order, order.contains("total_fee=\"25.90\"") && order.contains("Sun hat"));
        // After the payment answers, the app starts its pay result screen.
        android.app.Activity result = com.dw.btime.login.StartPath.next(orders);
        ScreenRig.idle(1500);
        ScreenRig.save(result.getWindow().getDecorView(), new java.io.File("/tmp/mall4/pay-result-pay.png"));
        assertEquals(MallPayResultActivity.class, result.getClass());
        String shown = ScreenRig.texts(result.getWindow().getDecorView());
        assertTrue(shown, shown.contains("25.90"));
        // Status 0 on the server means the order is still unpaid after the cancelled payment.
        assertEquals(0, rig.call("GET", "/mall/v4/order/list/get", "", null).getAsJsonArray("list").get(0)
                .getAsJsonObject().get("status").getAsInt());
    }

    /**
     * Of three goods in the cart two are checked out and submitted (first with no address, which the app asks for and adds):
     * the cart loads again with the third alone. A "Buy now" of that third comes with the saved address and leaves the cart as it was.
     */
    @Test
    public void goodsOrderedFromTheCartLeaveItAndBuyNowLeavesItAsItWas() throws Exception {
        // Three goods from one seller, so all of them fall into a single cart group.
        holdItem("{\"numIId\":7,\"title\":\"Sun hat\",\"price\":2590,\"quantity\":10,\"seller\":{\"sid\":5,\"nick\":\"Hat shop\"}}");
        holdItem("{\"numIId\":8,\"title\":\"Rain boots\",\"price\":4500,\"quantity\":10,\"seller\":{\"sid\":5,\"nick\":\"Hat shop\"}}");
        holdItem("{\"numIId\":9,\"title\":\"Wool scarf\",\"price\":3500,\"quantity\":10,\"seller\":{\"sid\":5,\"nick\":\"Hat shop\"}}");
        rig.server.hold("MallTradePayInfo", "type", "{\"type\":2,\"payTypeDes\":\"Alipay\",\"selected\":true}");
        rig.mainTab("13800005891");
        com.alipay.sdk.app.PayTask.orders().clear();
        addToCart(openDetail(8));
        addToCart(openDetail(9));
        MallItemDetailActivity detail = openDetail(7);
        addToCart(detail);
        tapCart(detail);
        android.app.Activity cart = com.dw.btime.login.StartPath.next(detail);
        ScreenRig.idle(1500);
        ListView rows = cart.findViewById(R.id.list);
        // Taking the scarf's check off leaves two goods selected for checkout.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) { // the scarf's check is taken off
            View row = rows.getAdapter().getView(i, null, rows);
            if (ScreenRig.texts(row).contains("Wool scarf")) {
                row.findViewById(R.id.iv_select).performClick();
            }
        }
        ScreenRig.idle(1000);
        ScreenRig.save(cart.getWindow().getDecorView(), new java.io.File("/tmp/mall/cart-before-order.png"));
        cart.findViewById(R.id.tv_oper).performClick();
        ScreenRig.idle(1500);
        android.app.Activity confirm = com.dw.btime.login.StartPath.next(cart);
        ScreenRig.idle(2000);
        // Submitting without an address raises a dialog; confirming it starts the address form.
        confirm.findViewById(R.id.tv_oper).performClick();
        com.dw.btime.login.StartPath.confirmDialog();
        android.app.Activity form = com.dw.btime.login.StartPath.next(confirm);
        ((TextView) form.findViewById(R.id.et_name)).setText("Ann Lee");
        ((TextView) form.findViewById(R.id.et_phone)).setText("13800138000");
        ((TextView) form.findViewById(R.id.et_district)).setText("Haidian");
        ((TextView) form.findViewById(R.id.et_address)).setText("1 Garden Road");
        ((ViewGroup) form.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ScreenRig.idle(1500);
        // Hands the saved form's result back to the confirm screen, which then has an address and
        // can submit.
        com.dw.btime.login.StartPath.returnResult(confirm, form);
        confirm.findViewById(R.id.tv_oper).performClick();
        ScreenRig.idle(2000);
        // The submit with an address produced one Alipay order.
        assertEquals(1, com.alipay.sdk.app.PayTask.orders().size());
        ScreenRig.idle(1500);
        ScreenRig.save(cart.getWindow().getDecorView(), new java.io.File("/tmp/mall/cart-after-order.png"));
        // rows is the ListView of the cart opened earlier; after the order, it has reloaded with
        // only the scarf.
        String shown = rowTexts(rows);
        assertTrue(shown, shown.contains("Wool scarf") && !shown.contains("Sun hat") && !shown.contains("Rain boots"));

        MallItemDetailActivity scarf = openDetail(9);
        (scarf.findViewById(R.id.tv_buy).isShown() ? scarf.findViewById(R.id.tv_buy) : scarf.findViewById(R.id.tv_buy1)).performClick();
        // Confirming the count after Buy now starts the order confirm screen directly, without
        // passing through the cart.
        scarf.findViewById(R.id.btn_count_confirm).performClick();
        android.app.Activity buy = com.dw.btime.login.StartPath.next(scarf);
        ScreenRig.idle(2000);
        ScreenRig.save(buy.getWindow().getDecorView(), new java.io.File("/tmp/mall/buy-now-confirm.png"));
        shown = rowTexts(buy.findViewById(R.id.list));
        // The address saved in the earlier order fills the buy-now order.
        assertTrue(shown, shown.contains("Ann Lee") && shown.contains("1 Garden Road"));
        buy.findViewById(R.id.tv_oper).performClick();
        ScreenRig.idle(2000);
        // The buy-now submit added a second Alipay order.
        assertEquals(2, com.alipay.sdk.app.PayTask.orders().size());
        tapCart(scarf);
        android.app.Activity after = com.dw.btime.login.StartPath.next(scarf);
        ScreenRig.idle(1500);
        ScreenRig.save(after.getWindow().getDecorView(), new java.io.File("/tmp/mall/cart-after-buy-now.png"));
        shown = rowTexts(after.findViewById(R.id.list));
        assertTrue(shown, shown.contains("Wool scarf") && !shown.contains("Sun hat"));
        // The server's cart still holds the one scarf: Buy now did not take it out.
        assertEquals(1, cartHeld().size());
    }

    @Test
    public void orderListShowsTheOrdersTheServerHolds() throws Exception {
        // Adds an order directly on the server with status 0, without going through the app's
        // screens.
        rig.call("POST", "/mall/v4/orders/add", "", "{\"list\":[{\"num\":1,\"status\":0,"
                + "\"goodsList\":[{\"numIId\":7,\"num\":1,\"title\":\"Sun hat\"}]}]}");

        // From the "my orders" row: no extras, all orders.
        MallMyOrderListActivity screen = Robolectric.buildActivity(MallMyOrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallMyOrderListActivity.class)).setup().get();
        ScreenRig.idle(1500);

        assertTrue(rowTexts(screen.findViewById(R.id.list)).contains("Sun hat"));
        // With an order listed, the empty view stays gone.
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void orderListTabShowsOnlyTheOrdersOfItsStatus() throws Exception {
        rig.call("POST", "/mall/v4/orders/add", "", "{\"list\":[{\"num\":1,\"status\":0,"
                + "\"goodsList\":[{\"numIId\":7,\"num\":1,\"title\":\"Sun hat\"}]}]}");
        // A second order with status 1, so the status tab has something to filter out.
        rig.call("POST", "/mall/v4/orders/add", "", "{\"list\":[{\"num\":1,\"status\":1,"
                + "\"goodsList\":[{\"numIId\":8,\"num\":1,\"title\":\"Rain boots\"}]}]}");
        MallMyOrderListActivity screen = Robolectric.buildActivity(MallMyOrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallMyOrderListActivity.class)).setup().get();
        ScreenRig.idle(1500);
        String all = rowTexts(screen.findViewById(R.id.list));
        assertTrue(all, all.contains("Sun hat") && all.contains("Rain boots"));

        // "Waiting to be sent" (status 1).
        screen.findViewById(R.id.view_wait_send).performClick();
        ScreenRig.idle(1500);

        String shown = rowTexts(screen.findViewById(R.id.list));
        // Only the status 1 order remains once the tab is chosen.
        assertTrue(shown, shown.contains("Rain boots") && !shown.contains("Sun hat"));
    }

    @Test
    public void emptyCartHidesTheCheckoutBar() throws Exception {
        // From the mall's cart icon: no extras.
        MallGoodsCardActivity cart = Robolectric.buildActivity(MallGoodsCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallGoodsCardActivity.class)).setup().get();
        ScreenRig.idle(1500);

        // With nothing in the cart, the checkout bar is hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.bottom_bar).getVisibility());
    }

    /** The add-on list, as the cart's add-on bar opens it: the goods to add, over the bar with the cart's amount. */
    @Test
    public void addOnListShowsItsGoodsAndTheCartsAmount() throws Exception {
        holdItem("{\"numIId\":7,\"title\":\"Sun hat\",\"price\":2590,\"pricePro\":2290,\"quantity\":10,\"seller\":{\"sid\":5}}");
        holdItem("{\"numIId\":8,\"title\":\"Rain boots\",\"price\":4500,\"pricePro\":3900,\"quantity\":10,\"seller\":{\"sid\":5}}");
        rig.mainTab("13800005865");
        addToCart(openDetail(7));
        android.app.Activity addOn = Robolectric.buildActivity(com.dw.btime.mall.addon.MallAddOnListActivity.class,
                com.dw.btime.mall.addon.MallAddOnListActivity.buildIntent(RuntimeEnvironment.getApplication(), 3L, 5L, "Add on")).setup().get();
        ScreenRig.idle(1500);
        ScreenRig.save(addOn.getWindow().getDecorView(), new java.io.File("/tmp/mall4/mall-addon.png"));

        assertEquals(View.GONE, addOn.findViewById(R.id.empty).getVisibility());
        String shown = ScreenRig.texts(addOn.getWindow().getDecorView());
        // 22.9 is the cart's amount: the hat at its pricePro of 2290.
        assertTrue(shown, shown.contains("Rain boots") && shown.contains("22.9"));
    }

    /**
     * Signed in, goods reached from the shop home's picture are checked out; the order's add-on offer opens the add-on list,
     * and a goods added there joins the order, whose amount the bar then shows.
     */
    @Test
    public void goodsAddedFromTheOrdersAddOnListJoinTheOrder() throws Exception {
        // Shop tab, Home category and a layout whose one picture routes to the detail of goods 7.
        rig.server.hold("SubTabInfo", null, "{\"type\":0,\"name\":\"Shop\",\"selected\":true}");
        rig.server.hold("SaleCategory", "cid", "{\"cid\":11,\"name\":\"Home\",\"defaultSelect\":true}");
        rig.server.hold("SaleLayoutGroup", null, "{\"layouts\":[{\"type\":0,\"id\":901,\"layoutItems\":[{\"id\":1,"
                + "\"url\":\"qbb6url://module?module=mall&sub_module=detail&numIId=7\"}]}]}");
        // The hat has a single size, held as model 701.
        holdItem("{\"numIId\":7,\"title\":\"Sun hat\",\"price\":2590,\"pricePro\":2590,\"saleState\":1,\"quantity\":10,\"seller\":{\"sid\":5,\"nick\":\"Hat shop\"},"
                + "\"props\":[{\"id\":1,\"name\":\"Size\",\"list\":[{\"id\":71,\"name\":\"One size\"}]}],"
                + "\"models\":[{\"mid\":701,\"numIId\":7,\"key\":\"71\",\"propSet\":\"[{\\\"name\\\":\\\"Size\\\",\\\"value\\\":\\\"One size\\\"}]\",\"price\":2590,\"pricePro\":2590,\"quantity\":5}]}");
        // The boots come in two sizes, each a model of its own.
        holdItem("{\"numIId\":8,\"title\":\"Rain boots\",\"price\":4500,\"pricePro\":3900,\"quantity\":10,\"seller\":{\"sid\":5,\"nick\":\"Hat shop\"},"
                + "\"props\":[{\"id\":1,\"name\":\"Size\",\"list\":[{\"id\":11,\"name\":\"S\"},{\"id\":12,\"name\":\"M\"}]}],"
                + "\"models\":[{\"mid\":801,\"numIId\":8,\"key\":\"11\",\"propSet\":\"[{\\\"name\\\":\\\"Size\\\",\\\"value\\\":\\\"S\\\"}]\",\"price\":4500,\"pricePro\":3900,\"quantity\":5},"
                + "{\"mid\":802,\"numIId\":8,\"key\":\"12\",\"propSet\":\"[{\\\"name\\\":\\\"Size\\\",\\\"value\\\":\\\"M\\\"}]\",\"price\":4500,\"pricePro\":3900,\"quantity\":5}]}");
        // The scarf belongs to seller 6, so it must not appear in seller 5's add-on list.
        holdItem("{\"numIId\":9,\"title\":\"Wool scarf\",\"price\":3500,\"quantity\":10,\"seller\":{\"sid\":6,\"nick\":\"Scarf shop\"}}");
        // The cart bar tip of seller 5; its des text is the row looked for on the confirm screen.
        rig.server.hold("SaleCartBarTip", "id", "{\"id\":31,\"sid\":5,\"des\":\"Add more for free delivery\",\"title\":\"Add goods\",\"subTitle\":\"Free delivery\",\"data\":\"{}\"}");
        android.app.Activity main = rig.mainTab("13800005873");
        MallScreensTest.tapShopHomePicture(main);
        android.app.Activity detail = com.dw.btime.login.StartPath.next(main); // the goods' page
        ScreenRig.idle(1500);
        // Adds the hat from the goods page before the cart is opened.
        MallScreensTest.addOnGoodsPage(detail, null);
        (detail.findViewById(R.id.tv_card).isShown() ? detail.findViewById(R.id.tv_card) : detail.findViewById(R.id.tv_card1)).performClick();
        android.app.Activity cart = com.dw.btime.login.StartPath.next(detail);
        ScreenRig.idle(1500);
        cart.findViewById(R.id.tv_oper).performClick();
        android.app.Activity confirm = com.dw.btime.login.StartPath.next(cart);
        ScreenRig.idle(2000);
        ScreenRig.save(confirm.getWindow().getDecorView(), new java.io.File("/tmp/mall/order-confirm.png"));
        ListView rows = confirm.findViewById(R.id.list);
        int at = -1;
        // Looks for the row that carries the add-on offer's text; at stays -1 if no row does, and
        // the assertion below reports all rows.
        for (int i = 0; i < rows.getAdapter().getCount() && at < 0; i++) {
            at = ScreenRig.texts(rows.getAdapter().getView(i, null, rows)).contains("Add more for free delivery") ? i : -1;
        }
        assertTrue(rowTexts(rows), at >= 0);
        // Clicking the offer row starts the add-on list for that seller.
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        android.app.Activity addOn = com.dw.btime.login.StartPath.next(confirm);
        ScreenRig.idle(1500);
        ScreenRig.save(addOn.getWindow().getDecorView(), new java.io.File("/tmp/mall/order-addon.png"));
        String shown = ScreenRig.texts(addOn.getWindow().getDecorView());
        // The offer's seller's goods, not another seller's; the bar at the order's amount.
        assertTrue(shown, shown.contains("Rain boots") && !shown.contains("Wool scarf") && shown.contains("25.9"));

        // The boots' add button, then the count sheet's confirm.
        android.support.v7.widget.RecyclerView goods = find(addOn.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        View add = null;
        // Each recycler row holds two goods, left and right. The left add button is used only when
        // its grandparent's texts show the boots; otherwise the right one is.
        for (int i = 0; i < goods.getChildCount() && add == null; i++) {
            View row = goods.getChildAt(i);
            if (ScreenRig.texts(row).contains("Rain boots")) {
                View left = row.findViewById(R.id.btn_addon_item_line_left_add_good_cart);
                add = ScreenRig.texts((View) left.getParent().getParent()).contains("Rain boots") ? left
                        : row.findViewById(R.id.btn_addon_item_line_right_add_good_cart);
            }
        }
        add.performClick();
        com.dw.btime.login.StartPath.idle();
        // Confirmed with no size chosen: the sheet asks for one and stays.
        addOn.findViewById(R.id.sku_ok).performClick();
        com.dw.btime.login.StartPath.idle();
        // The confirm without a chosen size added nothing: the order still has one goods line.
        assertEquals(1, rig.call("GET", "/mall/v4/order/list/get", "", null).getAsJsonArray("list").get(0).getAsJsonObject()
                .getAsJsonArray("goodsList").size());
        ViewGroup sizes = addOn.findViewById(R.id.sku_items);
        View m = null;
        // Scans the sheet's touchable views for the TextView reading M; the last match found is
        // kept.
        for (View v : sizes.getTouchables()) {
            m = v instanceof TextView && "M".contentEquals(((TextView) v).getText()) ? v : m;
        }
        m.performClick();
        addOn.findViewById(R.id.sku_ok).performClick();
        ScreenRig.idle(1500);
        ScreenRig.save(addOn.getWindow().getDecorView(), new java.io.File("/tmp/mall/order-addon-added.png"));
        JsonArray lines = rig.call("GET", "/mall/v4/order/list/get", "", null).getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonArray("goodsList");
        // The order now has two goods lines.
        assertEquals(lines.toString(), 2, lines.size());
        String bar = ScreenRig.texts(addOn.findViewById(R.id.view_mall_addon_bottom_bar));
        // 25.90 for the hat + 39.00 for the boots' pricePro = 64.90.
        assertTrue(bar, bar.contains("64.9"));
        // The added line is model 802, the size M that was picked.
        assertEquals(802, lines.get(1).getAsJsonObject().get("modelId").getAsInt());
        // Back on the confirm screen: its bottom total follows the add-on.
        addOn.onBackPressed();
        // Passes the add-on list's result back to the confirm screen, which then updates its
        // total.
        com.dw.btime.login.StartPath.returnResult(confirm, addOn);
        ScreenRig.save(confirm.getWindow().getDecorView(), new java.io.File("/tmp/mall/order-confirm-addon.png"));
        String total = ((TextView) confirm.findViewById(R.id.tv_price_all)).getText().toString();
        assertTrue(total, total.contains("64.90"));
    }

    @Test
    public void goodsDetailShowsTheItemsTitleAndItsSalePriceOverTheListPrice() throws Exception {
        // A pricePro is held, so the sale price shows and the list price does not.
        holdItem("{\"numIId\":7,\"title\":\"Sun hat\",\"price\":2590,\"pricePro\":1990}");

        MallItemDetailActivity screen = openDetail(7);

        String shown = rowTexts(screen.findViewById(R.id.list));
        assertTrue(shown, shown.contains("Sun hat"));
        assertTrue(shown, shown.contains("19.90") && !shown.contains("25.90"));
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void goodsAddedFromDetailAreListedInTheCartAndOneRemovedLeavesTheOther() throws Exception {
        holdItem(7, "Sun hat", 2590);
        holdItem(8, "Rain boots", 4500);
        // Boots first, then the hat; the server's cart holds both.
        addToCart(openDetail(8));
        MallItemDetailActivity detail = openDetail(7);
        addToCart(detail);
        assertEquals(2, cartHeld().size());

        // The detail's cart icon opens the cart.
        tapCart(detail);
        // The cart icon starts the cart screen; it is built from the started intent.
        Intent next = shadowOf(detail).getNextStartedActivity();
        MallGoodsCardActivity cart = Robolectric.buildActivity(MallGoodsCardActivity.class, next).setup().get();
        ScreenRig.idle(1500);
        ListView rows = cart.findViewById(R.id.list);
        String shown = rowTexts(rows);
        assertTrue(shown, shown.contains("Sun hat") && shown.contains("Rain boots"));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.bottom_bar).getVisibility());

        // Long-press the boots' row, pick delete, confirm.
        int at = -1;
        for (int i = 0; i < rows.getAdapter().getCount() && at < 0; i++) {
            if (ScreenRig.texts(rows.getAdapter().getView(i, null, rows)).contains("Rain boots")) {
                at = i;
            }
        }
        // The long-click listener is called directly, with no row view.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, at, 0);
        ListView pick = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Item 0 of the option list is delete; the dialog that follows asks for confirmation.
        pick.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        ScreenRig.idle(1000);

        // The server's cart keeps only the hat.
        JsonArray held = cartHeld();
        assertEquals(1, held.size());
        assertEquals("Sun hat", held.get(0).getAsJsonObject().get("title").getAsString());
        shown = rowTexts(rows);
        assertTrue(shown, shown.contains("Sun hat") && !shown.contains("Rain boots"));
    }

    /** Checkout tapped twice while the server prepares the order: back in the cart, checkout still opens the order. */
    @Test
    public void checkoutTappedTwiceStillChecksOutAgainLater() throws Exception {
        holdItem("{\"numIId\":7,\"title\":\"Sun hat\",\"price\":2590,\"quantity\":10,\"seller\":{\"sid\":5,\"nick\":\"Hat shop\"}}");
        holdItem("{\"numIId\":8,\"title\":\"Rain boots\",\"price\":4500,\"quantity\":10,\"seller\":{\"sid\":5,\"nick\":\"Hat shop\"}}");
        rig.mainTab("13800005863");
        addToCart(openDetail(8));
        MallItemDetailActivity detail = openDetail(7);
        addToCart(detail);
        tapCart(detail);
        MallGoodsCardActivity cart = Robolectric.buildActivity(MallGoodsCardActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ScreenRig.idle(1500);
        // Two taps before any idle, while the order is still being prepared; one started screen is
        // checked.
        cart.findViewById(R.id.tv_oper).performClick();
        cart.findViewById(R.id.tv_oper).performClick();
        ScreenRig.idle(1500);
        assertEquals(MallOrderConfirmActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        // A later tap, after the first order was prepared, still starts the confirm screen.
        cart.findViewById(R.id.tv_oper).performClick();
        ScreenRig.idle(1500);
        Intent again = shadowOf(cart).getNextStartedActivity();
        assertTrue(again != null && MallOrderConfirmActivity.class.getName().equals(again.getComponent().getClassName()));
    }
}
