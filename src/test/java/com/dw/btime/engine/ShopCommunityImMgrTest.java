/*
 * Every test here signs up a fresh user, then drives CommunityMgr, MallMgr or ImMgr through the
 * base class's call(). That method registers for a path's message, runs the request and pumps the
 * main looper until the reply arrives; arg1 holds the return code and getData() the ids. Some
 * tests seed records first with rig.server.hold, so the replies carry values the client never
 * sent. Mall tests read results from getTempMallOrdersRes() after call returns. The last three
 * tests skip the network and work on the chat-message DAOs directly.
 */
package com.dw.btime.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.bravero.webser.im.api.IMRoomRes;
import com.dw.btime.dto.mall.MallOrder;
import com.bravero.webser.mall.api.MallOrderList;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.bravero.webser.community.api.PostDetailRes;
import com.dw.btime.dto.community.PostRes;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.engine.dao.ext.IMRoomDao;
import com.dw.btime.engine.dao.ext.IMRoomMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMServiceMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMUserMsgV1Dao;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Community posts, the shop's cart, orders and payment, and chat rooms through the engine's managers against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopCommunityImMgrTest extends MgrTestBase {

    @Before
    public void signIn() throws Exception {
        signedUp();
    }

    @Test
    public void postIsServedBackInItsDetailTakesALikeAndIsGoneOnceDeleted() throws Exception {
        CommunityMgr mgr = engine.getCommunityMgr();
        // A second post is added so that the detail lookup must pick the post by its id, not just
        // return the only one.
        long pid = newPost(mgr, "Sleep tips");
        newPost(mgr, "Bath tips");

        // The reply's obj is a PostDetailRes, and its data echoes the requested id under
        // "community_post_id".
        Message detail = call("/community/post/detail/get", () -> mgr.requestsPostDetail(pid));
        assertEquals(0, detail.arg1);
        assertEquals(pid, detail.getData().getLong("community_post_id"));
        // newPost puts the text in the only PostData part, so part 0 carries "Sleep tips".
        assertEquals("Sleep tips", ((PostDetailRes) detail.obj).getPostDetail().getPost().getPostDataList().get(0).getData());

        // 2L is the same cid that newPost sets on every post; true asks for a like, and the reply
        // echoes it under "community_post_like".
        Message liked = call("/community/post/like", () -> mgr.requestPostLike(2L, pid, true));
        assertEquals(0, liked.arg1);
        assertEquals(pid, liked.getData().getLong("community_post_id"));
        assertTrue(liked.getData().getBoolean("community_post_like"));

        assertEquals(0, call("/community/post/delete", () -> mgr.requestDeletePost(2L, pid)).arg1);
        // After deletion the same detail request still ends in a message, because call() fails if
        // none comes; the refusal shows only as return code 3003 in arg1.
        assertEquals(3003, call("/community/post/detail/get", () -> mgr.requestsPostDetail(pid)).arg1);
    }

    /** A tag's page lists the posts whose text names the tag, not the others. */
    @Test
    public void tagPostListHoldsThePostsNamingTheTag() throws Exception {
        // The held tag (tid 5) has the title "#First teeth#", and the first post below contains
        // exactly that string; the second post does not.
        rig.server.hold("PostTag", "tid", "{\"tid\":5,\"title\":\"#First teeth#\"}");
        CommunityMgr mgr = engine.getCommunityMgr();
        long pid = newPost(mgr, "Two already! #First teeth#");
        newPost(mgr, "Bath tips");

        Message page = call("/community/post/tag/post/list/get", () -> mgr.requestTagPostList(5L, 0L, 0, 0L));
        assertEquals(0, page.arg1);
        com.dw.btime.dto.community.PostTagDetailRes res = (com.dw.btime.dto.community.PostTagDetailRes) page.obj;
        assertEquals("#First teeth#", res.getPostTag().getTitle());
        // Only one of the two posts matches, and its id is checked against the id the add reply
        // gave.
        assertEquals(1, res.getList().getList().size());
        assertEquals(pid, res.getList().getList().get(0).getId().longValue());
    }

    /** A text post as the new-topic screen sends it; its id. */
    private long newPost(CommunityMgr mgr, String text) throws InterruptedException {
        Post post = new Post();
        post.setCid(2L);
        PostData part = new PostData();
        part.setType(0);
        part.setData(text);
        ArrayList<PostData> parts = new ArrayList<>();
        parts.add(part);
        post.setPostDataList(parts);
        // The add reply's obj is a PostRes; its post id is what the tests use afterwards.
        Message added = call("/community/post/add", () -> mgr.requestNewPost(post));
        assertEquals(0, added.arg1);
        return ((PostRes) added.obj).getPost().getId();
    }

    /** An order is priced from the held goods, its update answers the order, and a coupon the user takes is listed as the user's. */
    @Test
    public void orderPricesComeFromTheGoodsUpdatesAnswerTheOrderAndTakenCouponsAreListed() throws Exception {
        // The order below sends only the goods id 502 and a quantity of 2, so price and postage
        // can only come from this held record (price 1200, postFee 500).
        rig.server.hold("MallItemData", "numIId", "{\"numIId\":502,\"title\":\"Cup\",\"price\":1200,\"postFee\":500}");
        rig.server.hold("MallCouponModel", "mid", "{\"mid\":31,\"condition\":1000}");
        MallMgr mall = engine.getMallMgr();
        MallGoods goods = new MallGoods();
        goods.setNumIId(502L);
        goods.setNum(2);
        MallOrder order = new MallOrder();
        order.setGoodsList(new ArrayList<>(java.util.Collections.singletonList(goods)));
        MallOrderList op = new MallOrderList();
        op.setList(new ArrayList<>(java.util.Collections.singletonList(order)));
        assertEquals(0, call("/mall/v4/orders/add", () -> mall.requestAddOrder(op)).arg1);
        // The reply is not read from the message but from the manager's temporary orders result,
        // which holds the answer to the last orders request.
        MallOrder placed = mall.getTempMallOrdersRes().getList().get(0);
        // 2400 = held price 1200 × quantity 2.
        assertEquals(2400L, (long) placed.getAmount());
        // 2900 = amount 2400 + held postFee 500.
        assertEquals(2900L, (long) placed.getPayment());
        assertEquals(1200L, (long) placed.getGoodsList().get(0).getPrice());

        com.dw.btime.dto.mall.MallOrdersData update = new com.dw.btime.dto.mall.MallOrdersData();
        // The placed order from the add reply is reused as it stands, with only its remark
        // changed.
        placed.setRemark("Leave at the door");
        update.setList(new ArrayList<>(java.util.Collections.singletonList(placed)));
        assertEquals(0, call("/mall/v4/orders/update", () -> mall.requestUpdateOrders(update)).arg1);
        // The update reply replaces the temporary orders result, so the new remark is read back
        // from there.
        assertEquals("Leave at the door", mall.getTempMallOrdersRes().getList().get(0).getRemark());

        assertEquals(0, call("/mall/coupon/item/add", () -> mall.requestAddCoupon(31L)).arg1);
        // The list is fetched after the coupon is taken; mid 31 matches the coupon held above.
        assertEquals(0, call("/mall/coupon/items/get", () -> mall.refreshCouponList(0, 0, true)).arg1);
        assertEquals(31L, (long) mall.getMallCouponList(0).get(0).getMid());
    }

    @Test
    public void orderIsPlacedAndItsDetailComesBack() throws Exception {
        MallMgr mall = engine.getMallMgr();
        MallGoods goods = new MallGoods();
        // No goods record is held for 501, so the title "Bib" that comes back in the detail is the
        // one this order sent.
        goods.setNumIId(501L);
        goods.setNum(2);
        goods.setTitle("Bib");
        MallOrder order = new MallOrder();
        ArrayList<MallGoods> goodsList = new ArrayList<>();
        goodsList.add(goods);
        order.setGoodsList(goodsList);
        MallOrderList op = new MallOrderList();
        ArrayList<MallOrder> orders = new ArrayList<>();
        orders.add(order);
        op.setList(orders);
        assertEquals(0, call("/mall/v4/orders/add", () -> mall.requestAddOrder(op)).arg1);
        long oid = mall.getTempMallOrdersRes().getList().get(0).getOid();
        assertTrue(oid > 0);

        // The ids go in as a JSON array string of strings; for example, oid 12 becomes ["12"].
        assertEquals(0, call("/mall/v4/orders/detail/get", () -> mall.refreshOrderDetail("[\"" + oid + "\"]")).arg1);
        MallOrder back = mall.getTempMallOrdersRes().getList().get(0);
        assertEquals(oid, (long) back.getOid());
        assertEquals("Bib", back.getGoodsList().get(0).getTitle());
    }

    @Test
    public void refusedPaymentPassesItsCodeOnWithTheTrade() throws Exception {
        // No trade or order with ids 77 and 78 was set up; the reply must still carry a non-zero
        // code and echo both ids in its data.
        Message paid = call("/pay/trade", () -> engine.getMallMgr().payFreeTrade(77L, 78L, "t"));
        assertTrue(paid.arg1 != 0);
        assertEquals(77L, paid.getData().getLong("mall_trade_id"));
        assertEquals(78L, paid.getData().getLong("mall_order_id"));
    }

    @Test
    public void newChatRoomIsStoredAndCachedAndLoadsBack() throws Exception {
        ImMgr im = engine.getImMgr();
        ArrayList<Long> uids = new ArrayList<>();
        // The new room's only member is the signed-in user.
        uids.add(engine.getUserMgr().getUID());
        Message made = call("/im/room/create", () -> im.requestRoomCreate(uids));
        assertEquals(0, made.arg1);
        IMRoom room = ((IMRoomRes) made.obj).getRoom();
        long roomId = room.getRoomId();
        // The new room must be in both the database (IMRoomDao) and the manager's in-memory rooms.
        assertNotNull(IMRoomDao.Instance().query(roomId));
        assertNotNull(im.getIMRoom(roomId));

        Message loaded = call("/im/room/get/by/id", () -> im.requestIMRoom(roomId, false));
        assertEquals(0, loaded.arg1);
        // The reply to the by-id request echoes the room id under "roomId".
        assertEquals(roomId, loaded.getData().getLong("roomId"));
    }

    /** A room the user deletes leaves the room list that the group chat screen shows. */
    @Test
    public void deletedChatRoomLeavesTheRoomList() throws Exception {
        ImMgr im = engine.getImMgr();
        ArrayList<Long> uids = new ArrayList<>();
        uids.add(engine.getUserMgr().getUID());
        Message made = call("/im/room/create", () -> im.requestRoomCreate(uids));
        assertEquals(0, made.arg1);
        long roomId = ((IMRoomRes) made.obj).getRoom().getRoomId();
        assertTrue(hasRoom(im.getIMRoomCache(), roomId));

        assertEquals(0, call("/im/room/delete", () -> im.requestDeleteRoom(roomId)).arg1);
        assertFalse(hasRoom(im.getIMRoomCache(), roomId));
    }

    /**
     * Linear scan over the cached rooms; it skips null rooms and null ids, so the Long-to-long
     * unboxing below cannot throw.
     */
    private static boolean hasRoom(java.util.List<IMRoom> rooms, long roomId) {
        for (IMRoom r : rooms) {
            if (r != null && r.getRoomId() != null && r.getRoomId() == roomId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void roomMessageWithoutTheChatConnectionIsKeptAndMarkedFailed() throws Exception {
        IMRoomMessageV1 msg = new IMRoomMessageV1();
        msg.setRoomId(9001L);
        msg.setType(1); // text: sent at once, nothing to upload first
        msg.setContent("hello");
        msg.setCreateDate(System.currentTimeMillis());
        // The listener is on the "im_message_status" event rather than on an API path; its data
        // carries the send status.
        Message status = call("im_message_status", () -> engine.getImMgr().addMsg(msg, null));
        assertEquals(3, status.getData().getInt("status"));
        // The test never sets a local id, so the id read here is the one addMsg gave the message;
        // the row must exist and hold the same status the event reported.
        IMRoomMessageV1 kept = IMRoomMsgV1Dao.Instance().queryByLocalId(msg.getLocalId());
        assertNotNull(kept);
        assertEquals(3, kept.getSendStatus());
    }

    /** Saving a change to one received room message rewrites that row only. */
    @Test
    public void updatingAReceivedRoomMessageLeavesTheOthers() throws Exception {
        IMRoomMsgV1Dao dao = IMRoomMsgV1Dao.Instance();
        // Two rows in the same room with different msgIds: an update that touched both would show
        // in message 502's content.
        for (long id : new long[]{501L, 502L}) {
            IMRoomMessageV1 msg = new IMRoomMessageV1();
            msg.setRoomId(9002L);
            msg.setMsgId(id);
            msg.setFromUid(77L);
            msg.setType(1);
            msg.setContent("text " + id);
            msg.setSendStatus(2);
            dao.insert(msg);
        }
        IMRoomMessageV1 first = dao.query(501L);
        first.setContent("edited");
        // update returns the number of rows it changed, so 1 also shows that just one row was
        // written.
        assertEquals(1, dao.update(first));
        assertEquals("edited", dao.query(501L).getContent());
        assertEquals("text 502", dao.query(502L).getContent());
    }

    /** Saving a change to one received chat message rewrites that row only. */
    @Test
    public void updatingAReceivedUserMessageLeavesTheOthers() throws Exception {
        IMUserMsgV1Dao dao = IMUserMsgV1Dao.Instance();
        for (long id : new long[]{601L, 602L}) {
            IMUserMessageV1 msg = new IMUserMessageV1();
            msg.setMsgId(id);
            msg.setFromUid(77L);
            msg.setToUid(engine.getUserMgr().getUID());
            msg.setType(1);
            msg.setContent("text " + id);
            msg.setSendStatus(2);
            dao.insert(msg);
        }
        IMUserMessageV1 first = dao.query(601L);
        first.setContent("edited");
        assertEquals(1, dao.update(first));
        assertEquals("edited", dao.query(601L).getContent());
        assertEquals("text 602", dao.query(602L).getContent());
    }

    /** Saving a change to one queued service message (msgId still 0) rewrites that row only. */
    @Test
    public void updatingAQueuedServiceMessageLeavesTheOthers() throws Exception {
        IMServiceMsgV1Dao dao = IMServiceMsgV1Dao.Instance();
        // Both rows leave msgId at 0 and differ only by localId, so an update keyed on msgId would
        // reach both; 701 and 702 are looked up by localId.
        for (int localId : new int[]{701, 702}) {
            IMServiceMessageV1 msg = new IMServiceMessageV1();
            msg.setLocalId(localId);
            msg.setLocal(1);
            msg.setFromUid(engine.getUserMgr().getUID());
            msg.setType(1);
            msg.setContent("text " + localId);
            msg.setSendStatus(1);
            dao.insert(msg);
        }
        IMServiceMessageV1 first = dao.queryByLocalId(701);
        first.setContent("edited");
        assertEquals(1, dao.update(first));
        assertEquals("edited", dao.queryByLocalId(701).getContent());
        assertEquals("text 702", dao.queryByLocalId(702).getContent());
    }
}
