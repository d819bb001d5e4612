/*
 * Tests BaseUploadTask with a subclass whose block uploads wait on a latch until the test releases
 * them. runTask starts the task on its own thread and polls until that thread parks in WAITING,
 * then opens the gate and joins. The callbacks record events, results and the failure for the
 * assertions. The three tests cover two blocks succeeding, a single block that always throws, and
 * a task paused before it starts and then cancelled.
 */
package com.dw.btime.core.fileupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dw.btime.core.fileupload.engine.UploadTaskBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** A task split into blocks, each uploaded on the task's block pool. */
@RunWith(RobolectricTestRunner.class)
public class BaseUploadTaskTest {

    /**
     * gate holds every uploading call until the test counts it down; attempts counts only calls
     * that got past the gate.
     */
    private static class Task extends BaseUploadTask {
        final CountDownLatch gate = new CountDownLatch(1);
        final List<String> events = new ArrayList<>();
        final boolean fail;
        int attempts;
        List<BlockUploadResult> results;
        UploadException failure;

        Task(boolean fail) {
            super(7, 1);
            this.fail = fail;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Object onPreUpload() { return "a.jpg"; }

        @Override
        public List<UploadTaskBlock> resolveTask(Object content, OnResolveBlockListener listener) {
            // The failing task resolves to one block and the passing task to two, so results can
            // be checked against a size of 2.
            return fail ? Arrays.asList(new UploadTaskBlock(7, 0, 1))
                    : Arrays.asList(new UploadTaskBlock(7, 0), new UploadTaskBlock(7, 1, 1));
        }

        @Override
        public synchronized BlockUploadResult uploading(UploadTaskBlock block) throws UploadException {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // An interrupt while waiting is reported as an UploadException, the only checked
                // exception uploading declares.
                throw new UploadException(e.getMessage());
            }
            attempts++;
            // On the failing path every attempt throws code 500; the test expects three attempts
            // and that code on the reported failure.
            if (fail) throw new UploadException(500, "server error");
            return new BlockUploadResult(true, block.getIndex());
        }

        @Override public void onBlockUploaded(UploadTaskBlock block, BlockUploadResult result) { }
        @Override public boolean afterBlocksUploaded(List<BlockUploadResult> r) { results = r; return true; }
        @Override public void onUploadSuccess(long taskId, int index) { events.add("success " + taskId + "/" + index); }
        @Override public void onUploadFailed(long taskId, int index, UploadException e) { failure = e; events.add("failed"); }
        @Override public void onUploadCanceled() { events.add("canceled"); }
    }

    /** Runs the task on a thread and lets the blocks upload once it waits for them. */
    private static void runTask(Task task) throws Exception {
        Thread t = new Thread(task);
        t.start();
        // Opening the gate only once the task thread is parked means the blocks are already
        // waiting; isAlive ends the loop if the thread finishes first.
        while (t.getState() != Thread.State.WAITING && t.isAlive()) {
            Thread.sleep(5);
        }
        task.gate.countDown();
        // The join is bounded, so a hung task shows up as failed assertions instead of a hung test
        // run.
        t.join(10000);
    }

    @Test
    public void allBlocksUploadedMakesTaskSucceed() throws Exception {
        Task task = new Task(false);
        runTask(task);
        // One success event, carrying 7 and 1, is expected even though two blocks uploaded.
        assertEquals(Arrays.asList("success 7/1"), task.events);
        assertEquals(2, task.results.size());
        assertSame(UploadStatus.SUCCESS, task.getUploadStatus());
    }

    @Test
    public void blockFailingThreeTimesFailsTask() throws Exception {
        Task task = new Task(true);
        runTask(task);
        assertEquals(3, task.attempts);
        assertEquals(Arrays.asList("failed"), task.events);
        assertEquals(500, task.failure.getErrorCode());
        // afterBlocksUploaded must not have run once a block failed.
        assertNull(task.results);
        assertSame(UploadStatus.FAIL, task.getUploadStatus());
    }

    @Test
    public void cancelWhilePausedEndsTask() throws Exception {
        Task task = new Task(false);
        // Pausing before start lets the task thread reach WAITING while the gate stays closed;
        // cancelUpload alone is then expected to end the thread and report only canceled.
        task.pauseUpload();
        Thread t = new Thread(task);
        // A daemon thread cannot keep the JVM running if cancel fails to end it.
        t.setDaemon(true);
        t.start();
        while (t.getState() != Thread.State.WAITING && t.isAlive()) {
            Thread.sleep(5);
        }
        task.cancelUpload();
        t.join(10000);
        assertFalse(t.isAlive());
        assertEquals(Arrays.asList("canceled"), task.events);
        assertSame(UploadStatus.CANCEL, task.getUploadStatus());
    }
}
