package com.dw.btime.mall;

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
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Opens the screen with the intent and runs the looper; notes it in failed unless it stays open. */
    private static Activity open(Intent intent, StringBuilder failed) {
        String name = intent.getComponent().getShortClassName();
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
            ScreenRig.idle(400);
            if (screen.isFinishing()) {
                failed.append(name).append(" finished\n");
            }
            return screen;
        } catch (Throwable e) {
            Throwable root = e;
            while (root.getCause() != null) {
                root = root.getCause();
            }
            failed.append(name).append(": ").append(root);
            for (StackTraceElement at : root.getStackTrace()) {
                if (at.getClassName().startsWith("com.dw.")) {
                    failed.append(" at ").append(at);
                    break;
                }
            }
            failed.append('\n');
            return null;
        }
    }

    /** The texts of every row the list's adapter holds, as each row is drawn. */
    private static String rowTexts(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(ScreenRig.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** One order of one goods, as the cart and "buy now" hand it to the confirm screen. */
    private static MallOrderList oneOrder(String title) {
        MallGoods goods = new MallGoods();
        goods.setNumIId(7L);
        goods.setNum(1);
        goods.setTitle(title);
        MallOrder order = new MallOrder();
        order.setGoodsList(new ArrayList<>(Collections.singletonList(goods)));
        order.setNum(1);
        MallOrderList orders = new MallOrderList();
        orders.setList(new ArrayList<>(Collections.singletonList(order)));
        return orders;
    }

    @Test
    public void everyScreenOpensAsItsCallersOpenIt() throws Exception {
        // Data some screens take from the mall manager, as their callers leave it there.
        BTEngine.singleton().getMallMgr().requestPrepareOrder(new ArrayList<>(oneOrder("Bib").getList().get(0).getGoodsList()));
        BTEngine.singleton().getMallMgr().requestAddOrder(oneOrder("Bib"));
        ScreenRig.idle(800);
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
        intents.add(intent(MallCustomizeActivity.class).putExtra("id", 7L).putExtra("from_mall_card", true)
                .putExtra("mall_goods_custom_data", "{\"tlsId\":1,\"retPageList\":[{}]}"));
        intents.add(intent(MallFullRebateActivity.class));
        intents.add(intent(MallGetCouponActivity.class));
        intents.add(intent(MallGoodsCardActivity.class));
        intents.add(intent(MallIDCardActivity.class));
        intents.add(intent(MallItemDetailActivity.class).putExtra("mall_numiid", 7L));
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
        intents.add(intent(MallAddOnListActivity.class).putExtra(MallAddOnListActivity.KEY_ID, 3L)
                .putExtra(MallAddOnListActivity.KEY_OID, oid));

        StringBuilder failed = new StringBuilder();
        for (Intent i : intents) {
            if (i.getComponent().getClassName().endsWith("MallOrderConfirmActivity")) {
                BTEngine.singleton().getMallMgr().setTempMallOrderList(oneOrder("Bib"));
            }
            Activity screen = open(i, failed);
            if (screen != null && screen.findViewById(R.id.title_bar) == null
                    && screen.findViewById(R.id.list) == null && screen.findViewById(R.id.root) == null) {
                failed.append(i.getComponent().getShortClassName()).append(" lacks its views\n");
            }
        }
        assertEquals("", failed.toString());
    }

    @Test
    public void goodsDetailAsksForTheItemAndShowsEmptyWhenUnknown() throws Exception {
        // As BTUrl's mall detail route opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallItemDetailActivity.class);
        intent.putExtra("mall_numiid", 4242L);
        MallItemDetailActivity screen = Robolectric.buildActivity(MallItemDetailActivity.class, intent).setup().get();
        ScreenRig.idle(2000);

        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void orderConfirmedFromTheCartIsPlacedAndShown() throws Exception {
        // The cart leaves the order list in the mall manager and opens the confirm screen.
        BTEngine.singleton().getMallMgr().setTempMallOrderList(oneOrder("Bib"));
        MallOrderConfirmActivity screen = Robolectric.buildActivity(MallOrderConfirmActivity.class,
                intent(MallOrderConfirmActivity.class)).setup().get();
        ScreenRig.idle(1500);

        JsonArray placed = rig.call("GET", "/mall/v4/order/list/get", "", null).getAsJsonArray("list");
        assertEquals(1, placed.size());
        assertEquals("Bib", placed.get(0).getAsJsonObject().getAsJsonArray("goodsList")
                .get(0).getAsJsonObject().get("title").getAsString());
        ListView rows = screen.findViewById(R.id.list);
        assertTrue(rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void searchSendsTheKeyAndShowsNoGoodsWhenNothingMatches() throws Exception {
        java.util.List<android.os.Bundle> replies = ScreenRig.listen("/mall/v4/goods/search");
        MallCrazyBuySearchActivity screen = Robolectric.buildActivity(MallCrazyBuySearchActivity.class,
                intent(MallCrazyBuySearchActivity.class)).setup().get();
        ScreenRig.idle(800);
        ((EditText) screen.findViewById(R.id.key_et)).setText("bib");
        screen.findViewById(R.id.search_tv).performClick();
        ScreenRig.idle(1500);

        assertEquals(1, replies.size());
        View empty = screen.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(ScreenRig.texts(empty).contains(screen.getString(R.string.str_donot_have_relative_goods)));
    }

    @Test
    public void categoryTheServerDoesNotKnowShowsTheErrorView() throws Exception {
        // A category row opens the directory page with its id; the stand-in holds no such directory.
        java.util.List<android.os.Bundle> replies = ScreenRig.listen("/mall/v4/directory/detail/get");
        MallCrazyCategoryActivity screen = Robolectric.buildActivity(MallCrazyCategoryActivity.class,
                intent(MallCrazyCategoryActivity.class).putExtra("mall_did", 9L)).setup().get();
        ScreenRig.idle(1500);

        assertEquals(1, replies.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void couponsTabAsksForTheUsersCouponsAndSaysWhenThereAreNone() throws Exception {
        // From the "my coupons" row: no extras; the first tab holds the usable coupons.
        java.util.List<android.os.Bundle> replies = ScreenRig.listen("/mall/coupon/items/get");
        MallCouponTabActivity screen = Robolectric.buildActivity(MallCouponTabActivity.class,
                intent(MallCouponTabActivity.class)).setup().get();
        ScreenRig.idle(1500);

        assertFalse(replies.isEmpty());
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
        ScreenRig.idle(1000);
        fillAndSave(add, "Ann Lee", "13800138000");
        ScreenRig.idle(1500);
        JsonArray held = rig.call("GET", "/mall/receiver/address/list/get", "", null).getAsJsonArray("list");
        assertEquals(1, held.size());
        long aid = held.get(0).getAsJsonObject().get("id").getAsLong();

        // The address list row's edit opens the form with the address id.
        MallAddressListActivity list = Robolectric.buildActivity(MallAddressListActivity.class,
                intent(MallAddressListActivity.class)).setup().get();
        ScreenRig.idle(1500);
        assertTrue(ScreenRig.texts(list.getWindow().getDecorView()).contains("Ann Lee"));
        MallCreateAddressActivity edit = Robolectric.buildActivity(MallCreateAddressActivity.class,
                intent(MallCreateAddressActivity.class).putExtra("id", aid)).setup().get();
        ScreenRig.idle(1000);
        fillAndSave(edit, "Ann Lee-Wu", "13800138000");
        ScreenRig.idle(1500);

        held = rig.call("GET", "/mall/receiver/address/list/get", "", null).getAsJsonArray("list");
        assertEquals(1, held.size());
        assertTrue(held.get(0).getAsJsonObject().get("jsonData").getAsString().contains("Ann Lee-Wu"));
    }

    @Test
    public void addressWithABadPhoneIsNotSent() throws Exception {
        java.util.List<android.os.Bundle> sent = ScreenRig.listen("/mall/address/add");
        MallCreateAddressActivity add = Robolectric.buildActivity(MallCreateAddressActivity.class,
                intent(MallCreateAddressActivity.class)).setup().get();
        ScreenRig.idle(1000);
        fillAndSave(add, "Ann Lee", "2380013800");
        ScreenRig.idle(1000);

        assertTrue(sent.isEmpty());
        assertFalse(add.isFinishing());
        assertEquals(0, rig.call("GET", "/mall/receiver/address/list/get", "", null).getAsJsonArray("list").size());
    }

    @Test
    public void orderDetailShowsTheOrderTheServerHolds() throws Exception {
        long oid = rig.call("POST", "/mall/v4/orders/add", "", "{\"list\":[{\"num\":1,\"status\":0,"
                + "\"goodsList\":[{\"numIId\":7,\"num\":1,\"title\":\"Sun hat\"}]}]}")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("oid").getAsLong();

        // An order row opens the detail with the order id.
        MallOrderDetailListActivity screen = Robolectric.buildActivity(MallOrderDetailListActivity.class,
                intent(MallOrderDetailListActivity.class).putExtra("id", oid)).setup().get();
        ScreenRig.idle(1500);

        assertTrue(rowTexts(screen.findViewById(R.id.list)).contains("Sun hat"));
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void payResultShowsFailedWhenTheServerSaysUnpaid() throws Exception {
        // The pay SDK reported success (100), as MallOrderBaseActivity hands it on; the server's word decides.
        java.util.List<android.os.Bundle> asked = ScreenRig.listen("/mall/v4/trade/result/get");
        Intent intent = intent(MallPayResultActivity.class);
        intent.putExtra("mall_pay_result", 100);
        intent.putExtra("mall_trade_id", 55L);
        intent.putExtra("mall_pay_type", 1);
        MallPayResultActivity screen = Robolectric.buildActivity(MallPayResultActivity.class, intent).setup().get();
        ScreenRig.idle(2000);

        assertEquals(1, asked.size());
        TitleBar title = screen.findViewById(R.id.title_bar);
        assertEquals(screen.getString(R.string.str_mall_pay_failed), String.valueOf(title.getTitle()));
    }
}
