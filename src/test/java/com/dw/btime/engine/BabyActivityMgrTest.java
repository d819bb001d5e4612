package com.dw.btime.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentListRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.BabyDao;
import com.dw.btime.engine.dao.LocalActCommentDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Babies, timeline activities, comments, likes and growth through the engine's managers against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BabyActivityMgrTest extends MgrTestBase {
    /**
     * Id of the baby created in signUpWithBaby. Every activity and growth record in these tests
     * belongs to it.
     */
    private long bid;

    @Before
    public void signUpWithBaby() throws Exception {
        signedUp();
        BabyData baby = new BabyData();
        baby.setNickName("Mia");
        // 100 days before now. The L keeps the product long: 100 × 24 × 3600 × 1000 =
        // 8,640,000,000 would overflow int arithmetic.
        baby.setBirthday(new Date(System.currentTimeMillis() - 100L * 24 * 3600 * 1000));
        baby.setGender("f");
        Message made = call("/baby/new", () -> engine.getBabyMgr().createBaby(baby, "mum"));
        assertEquals(0, made.arg1);
        // Signup creates no other baby, so the first entry is the one just made.
        bid = engine.getBabyMgr().getBabyList().get(0).getBID();
    }

    @Test
    public void newBabyIsStoredAndComesBackInTheListRefresh() throws Exception {
        assertEquals("Mia", BabyDao.Instance().queryBaby(bid).getNickName());
        // Removing the baby from the cache forces the refresh below to bring it back from the
        // server.
        engine.getBabyMgr().deleteBabyInCache(bid);

        Message got = call("/baby/and/litclass/list/get", () -> engine.getBabyMgr().refreshBabyAndLitClassList());
        assertEquals(0, got.arg1);
        List<BabyData> list = engine.getBabyMgr().getBabyList();
        assertEquals(1, list.size());
        assertEquals(bid, (long) list.get(0).getBID());
        assertEquals("Mia", list.get(0).getNickName());
    }

    @Test
    public void unknownBabyPassesTheServersErrorOn() throws Exception {
        // No baby has id bid + 999, so the server's code 3003 is passed on unchanged and nothing
        // is stored for that id.
        Message got = call("/baby/info/get", () -> engine.getBabyMgr().refreshBabyData(bid + 999));
        assertEquals(3003, got.arg1);
        assertNull(BabyDao.Instance().queryBaby(bid + 999));
    }

    @Test
    public void addedActivityIsUploadedStoredAndListed() throws Exception {
        Activity uploaded = addTextActivity("First smile");
        // After upload, no local activities remain for the baby.
        assertNull(ActivityDao.Instance().queryLocalActivityList(bid));
        assertEquals("First smile", uploaded.getDes());

        Message got = call("/acti/get", () -> engine.getActivityMgr().refreshActivityList(bid, "baby", 0, 0));
        assertEquals(0, got.arg1);
        List<Activity> list = engine.getActivityMgr().getActivityList(bid, 0, 0);
        assertEquals(1, list.size());
        assertEquals("First smile", list.get(0).getDes());
    }

    @Test
    public void commentAndLikeReachTheServerAndTheCommentCanBeDeleted() throws Exception {
        Activity act = addTextActivity("Bath time");
        Comment comment = new Comment();
        comment.setText("So cute");
        comment.setActid(act.getActid());
        comment.setOwner(engine.getUserMgr().getUID());
        // The server's new comment id comes back in the message data under "commentid".
        Message sent = call("/acti/comment/reply/add", () -> engine.getActivityMgr().replyComment(act, comment, 0, 0, false, false, false));
        assertEquals(0, sent.arg1);
        long cid = sent.getData().getLong("commentid");
        assertTrue(cid > 0);
        // The reply leaves no local comment copy and raises the stored activity's comment count to
        // 1.
        assertNull(LocalActCommentDao.Instance().queryComments(act.getActid()));
        assertEquals(1, (int) ActivityDao.Instance().queryActivity(act.getActid()).getCommentNum());

        Message listed = call("/acti/comment/get", () -> engine.getActivityMgr().requestCommentList(act, 0, true));
        List<Comment> comments = ((CommentListRes) listed.obj).getList();
        assertEquals(1, comments.size());
        assertEquals("So cute", comments.get(0).getText());

        QuickLike like = new QuickLike();
        like.setType(1);
        like.setActid(act.getActid());
        like.setOwner(engine.getUserMgr().getUID());
        // A quick like of type 1 is sent on the same activity and must succeed with code 0.
        assertEquals(0, call("/acti/quicklike/add", () -> engine.getActivityMgr().addQuickLike(act, like, 0, 0, false, false, false)).arg1);

        assertEquals(0, call("/acti/comment/delete", () -> engine.getActivityMgr().deleteComment(act, cid, 0, 0, false, false)).arg1);
        // Deleting the comment lowers the stored count back to 0.
        assertEquals(0, (int) ActivityDao.Instance().queryActivity(act.getActid()).getCommentNum());
        Message after = call("/acti/comment/get", () -> engine.getActivityMgr().requestCommentList(act, 0, true));
        // The server may return either a null or an empty list when there are no comments, so both
        // pass.
        assertTrue(((CommentListRes) after.obj).getList() == null || ((CommentListRes) after.obj).getList().isEmpty());
    }

    @Test
    public void growthRecordIsAddedUpdatedAndDeleted() throws Exception {
        GrowthData g = new GrowthData();
        g.setBid(bid);
        // The height and weight values are used only to check the update from 612 to 620.
        g.setHeight(612);
        g.setWeight(6100);
        g.setRecordTime(new Date());
        Message added = call("/growth/add", () -> engine.getGrowthMgr().addGrowth(g));
        assertEquals(0, added.arg1);
        // The server gives the growth record an activity id, which comes back in the message data
        // under "actid".
        assertTrue(added.getData().getLong("actid") > 0);
        List<GrowthData> list = engine.getGrowthMgr().getGrowthList(bid, true);
        assertEquals(1, list.size());
        assertEquals(612, (int) list.get(0).getHeight());

        GrowthData stored = list.get(0);
        stored.setHeight(620);
        assertEquals(0, call("/growth/update", () -> engine.getGrowthMgr().updateGrowth(stored)).arg1);
        // The list is read again, so the check sees the stored value rather than the changed
        // object.
        assertEquals(620, (int) engine.getGrowthMgr().getGrowthList(bid, true).get(0).getHeight());

        assertEquals(0, call("/growth/delete", () -> engine.getGrowthMgr().removeGrowth(stored)).arg1);
        assertTrue(engine.getGrowthMgr().getGrowthList(bid, true).isEmpty());
    }

    @Test
    public void localActivityRoundTripsThroughItsDao() {
        Activity act = new Activity();
        // A locally generated id, with local set to 1, so the row is written straight through the
        // DAO without the server.
        act.setActid(ActivityMgr.generateActivityId());
        act.setBID(bid);
        act.setLocal(1);
        act.setDes("draft");
        act.setActiTime(new Date());
        ActivityDao dao = ActivityDao.Instance();
        // insert returns a positive value on success, and update and deleteAt return the number of
        // affected rows, here 1.
        assertTrue(dao.insert(act) > 0);
        act.setDes("draft 2");
        assertEquals(1, dao.update(act));
        List<Activity> local = dao.queryLocalActivityList(bid);
        assertEquals(1, local.size());
        assertEquals("draft 2", local.get(0).getDes());
        // The only stored row is marked local, so this list query finds nothing.
        assertNull(dao.queryActivityList(bid, 0, 0, null)); // the DAOs give null for no rows
        assertEquals(1, dao.deleteAt(act));
        assertNull(dao.queryActivity(act.getActid()));
    }

    /** A text record as the screens add one; returns the server's copy once uploaded. */
    private Activity addTextActivity(String text) throws InterruptedException {
        Activity act = new Activity();
        act.setActid(ActivityMgr.generateActivityId());
        // An empty item list and an item count of 0 make this a text-only record.
        act.setItemList(new ArrayList<>());
        act.setItemNum(0);
        act.setDes(text);
        act.setBID(bid);
        act.setOwner(engine.getUserMgr().getUID());
        act.setActiTime(new Date());
        act.setCreateTime(new Date());
        // Marked local until the upload, after which the stored copy returned below comes from the
        // server's reply.
        act.setLocal(1);
        Message sent = call("/acti/new", () -> engine.getActivityMgr().addActivity(act, true));
        assertEquals(0, sent.arg1);
        // Exactly one activity is stored after the upload, and it must carry an id.
        List<Activity> stored = ActivityDao.Instance().queryActivityList(bid, 0, 0, null);
        assertEquals(1, stored.size());
        assertNotNull(stored.get(0).getActid());
        return stored.get(0);
    }
}
