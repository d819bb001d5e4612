package com.dw.btime.mall;

import static com.dw.btime.testing.ScreenRig.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(ScreenRig.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** A goods of the shop's catalogue, as the server holds it. */
    private void holdItem(long numIId, String title, long priceCents) {
        holdItem("{\"numIId\":" + numIId + ",\"title\":\"" + title + "\",\"price\":" + priceCents + "}");
    }

    private void holdItem(String json) {
        rig.server.hold("MallItemData", "numIId", json);
    }

    /** The goods detail as BTUrl's mall detail route opens it. */
    private static MallItemDetailActivity openDetail(long numIId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallItemDetailActivity.class);
        intent.putExtra("mall_numiid", numIId);
        MallItemDetailActivity screen = Robolectric.buildActivity(MallItemDetailActivity.class, intent).setup().get();
        ScreenRig.idle(1500);
        return screen;
    }

    /** Taps "add to cart" on the detail's bottom bar and confirms the count. */
    private static void addToCart(MallItemDetailActivity detail) throws InterruptedException {
        View add = detail.findViewById(R.id.tv_add_card).isShown() ? detail.findViewById(R.id.tv_add_card)
                : detail.findViewById(R.id.tv_add_card1);
        add.performClick();
        detail.findViewById(R.id.btn_count_confirm).performClick();
        ScreenRig.idle(1000);
    }

    private JsonArray cartHeld() throws Exception {
        return rig.call("GET", "/mall/v5/goods/list/get", "", null).getAsJsonArray("sellerGoodsList").get(0)
                .getAsJsonObject().getAsJsonArray("rebateGoodsList").get(0).getAsJsonObject().getAsJsonArray("goodsList");
    }

    /** A signed-in user puts held goods in the cart: the cart shows their price; checkout confirms an order at that price. */
    @Test
    public void cartShowsTheGoodsPriceAndTheOrderIsConfirmedAtIt() throws Exception {
        holdItem("{\"numIId\":7,\"title\":\"Sun hat\",\"price\":2590,\"quantity\":10,\"seller\":{\"sid\":5,\"nick\":\"Hat shop\"}}");
        rig.mainTab("13800005801");
        MallItemDetailActivity detail = openDetail(7);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/mall2/goods-detail.png"));
        addToCart(detail);
        View toCart = detail.findViewById(R.id.tv_card).isShown() ? detail.findViewById(R.id.tv_card)
                : detail.findViewById(R.id.tv_card1);
        toCart.performClick();
        MallGoodsCardActivity cart = Robolectric.buildActivity(MallGoodsCardActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ScreenRig.idle(1500);
        ScreenRig.save(cart.getWindow().getDecorView(), new java.io.File("/tmp/mall2/mall-cart.png"));
        String shown = rowTexts(cart.findViewById(R.id.list)) + ScreenRig.texts(cart.findViewById(R.id.bottom_bar));
        assertTrue(shown, shown.contains("25.90") && shown.contains("Hat shop"));
        // The selected goods' total shows beside the checkout button.
        assertTrue(ScreenRig.texts(cart.findViewById(R.id.bottom_bar)), ScreenRig.texts(cart.findViewById(R.id.bottom_bar)).contains("25.90"));

        cart.findViewById(R.id.tv_oper).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(MallOrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        MallOrderConfirmActivity confirm = Robolectric.buildActivity(MallOrderConfirmActivity.class, next).setup().get();
        ScreenRig.idle(2000);
        ScreenRig.save(confirm.getWindow().getDecorView(), new java.io.File("/tmp/mall2/mall-confirm.png"));
        String order = rowTexts(confirm.findViewById(R.id.list)) + ScreenRig.texts(confirm.getWindow().getDecorView());
        assertTrue(order, order.contains("25.90"));
        assertEquals(2590L, rig.call("GET", "/mall/v4/order/list/get", "", null).getAsJsonArray("list").get(0)
                .getAsJsonObject().get("payment").getAsLong());
    }

    @Test
    public void orderListShowsTheOrdersTheServerHolds() throws Exception {
        rig.call("POST", "/mall/v4/orders/add", "", "{\"list\":[{\"num\":1,\"status\":0,"
                + "\"goodsList\":[{\"numIId\":7,\"num\":1,\"title\":\"Sun hat\"}]}]}");

        // From the "my orders" row: no extras, all orders.
        MallMyOrderListActivity screen = Robolectric.buildActivity(MallMyOrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallMyOrderListActivity.class)).setup().get();
        ScreenRig.idle(1500);

        assertTrue(rowTexts(screen.findViewById(R.id.list)).contains("Sun hat"));
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void orderListTabShowsOnlyTheOrdersOfItsStatus() throws Exception {
        rig.call("POST", "/mall/v4/orders/add", "", "{\"list\":[{\"num\":1,\"status\":0,"
                + "\"goodsList\":[{\"numIId\":7,\"num\":1,\"title\":\"Sun hat\"}]}]}");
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
        assertTrue(shown, shown.contains("Rain boots") && !shown.contains("Sun hat"));
    }

    @Test
    public void emptyCartHidesTheCheckoutBar() throws Exception {
        // From the mall's cart icon: no extras.
        MallGoodsCardActivity cart = Robolectric.buildActivity(MallGoodsCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallGoodsCardActivity.class)).setup().get();
        ScreenRig.idle(1500);

        assertEquals(View.GONE, cart.findViewById(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void goodsDetailShowsTheItemsTitleAndItsSalePriceOverTheListPrice() throws Exception {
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
        addToCart(openDetail(8));
        MallItemDetailActivity detail = openDetail(7);
        addToCart(detail);
        assertEquals(2, cartHeld().size());

        // The detail's cart icon opens the cart.
        View toCart = detail.findViewById(R.id.tv_card).isShown() ? detail.findViewById(R.id.tv_card)
                : detail.findViewById(R.id.tv_card1);
        toCart.performClick();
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
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, at, 0);
        ListView pick = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        pick.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        ScreenRig.idle(1000);

        JsonArray held = cartHeld();
        assertEquals(1, held.size());
        assertEquals("Sun hat", held.get(0).getAsJsonObject().get("title").getAsString());
        shown = rowTexts(rows);
        assertTrue(shown, shown.contains("Sun hat") && !shown.contains("Rain boots"));
    }
}
