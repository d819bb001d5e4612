/*
 * Integration tests for the form endpoints: the public get, submit and result paths, and the /opt
 * operator paths called as uid 1. Each test empties the form tables and the host-limit table, then
 * reseeds options 1 and 2. It builds a form through the operator update-or-add route, drives the
 * endpoints and checks answers and rows. The add route's answer is not read, so helpers look form
 * and item ids up in the database by title and item type.
 */
package com.bravero.webser.event.form;

import static org.junit.Assert.assertEquals;

import com.bravero.webser.eventserver.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AutoFormControllerTest {
    /**
     * Query suffix naming uid 1, the only uid granted the 'event' right.
     */
    private static final String OPERATOR = "uid=1";
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        // operator_right is not in the clean list, so this grant lasts for the whole class.
        server.sql("INSERT INTO operator_right (uid, right_name) VALUES (1, 'event')");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Before
    public void clean() throws Exception {
        for (String table : new String[] {"auto_form", "auto_form_item", "auto_form_option", "auto_form_result",
                "event_host_limit"}) {
            server.sql("DELETE FROM " + table);
        }
        // Every test starts with exactly two options. operatorRoutesRefuseOtherUsers counts on
        // this 2.
        server.sql("INSERT INTO auto_form_option (option_id, content) VALUES (1, '是'), (2, '否')");
    }

    /** Adds a form with a text item, a single choice and a multiple choice; returns its id. */
    private long addForm(String title) throws Exception {
        // Items are sent out of order (order 2, 1, 3). optionIds is a JSON array held in a string
        // and is empty for the text item. The multiple choice lists option 2 before 1, and getForm
        // expects that order kept.
        server.post("/opt/event/form/update/or/add?" + OPERATOR, "{\"title\":\"" + title + "\",\"items\":["
                + "{\"title\":\"单选\",\"type\":3,\"order\":2,\"optionIds\":\"[1,2]\"},"
                + "{\"title\":\"姓名\",\"type\":1,\"order\":1,\"optionIds\":\"\"},"
                + "{\"title\":\"多选\",\"type\":4,\"order\":3,\"optionIds\":\"[2,1]\"}]}");
        // MAX(form_id) picks the newest form with the title. count turns the number into a long.
        return server.count("SELECT MAX(form_id) FROM auto_form WHERE title = ?", title);
    }

    private long item(long formId, int type) throws Exception {
        // Works because each form here has exactly one item of each type.
        return server.count("SELECT item_id FROM auto_form_item WHERE form_id = ? AND type = ?", formId, type);
    }

    private void submit(long formId, long uid, String host) throws Exception {
        // Answers are text, option 2 for the single choice, and the comma list "1,2" for the
        // multiple choice.
        server.post("/event/autoform/submit?host=" + host, "{\"formId\":" + formId + ",\"uid\":" + uid + ",\"results\":["
                + "{\"itemId\":" + item(formId, 1) + ",\"value\":\"小明\"},"
                + "{\"itemId\":" + item(formId, 3) + ",\"value\":\"2\"},"
                + "{\"itemId\":" + item(formId, 4) + ",\"value\":\"1,2\"}]}");
    }

    @Test
    public void getFormGivesItemsInOrderWithTheirOptions() throws Exception {
        long formId = addForm("问卷");
        JsonObject form = server.get("/event/autoform/get?formId=" + formId).getAsJsonObject("autoForm");
        assertEquals("问卷", form.get("title").getAsString());
        JsonArray items = form.getAsJsonArray("items");
        // Items come back sorted by order: the text item (order 1) first, then the single choice.
        assertEquals("姓名", items.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("单选", items.get(1).getAsJsonObject().get("title").getAsString());
        JsonArray options = items.get(2).getAsJsonObject().getAsJsonArray("options");
        // The multiple choice keeps its optionIds order, so option 2 comes before option 1.
        assertEquals("否", options.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals(1, options.get(1).getAsJsonObject().get("optionId").getAsInt());
    }

    @Test
    public void submitStoresARowPerAnswerAndChosenOption() throws Exception {
        long formId = addForm("问卷");
        submit(formId, 5, "10.0.1.1");
        // Three answers give four rows: one for the text, one for the single choice, and one for
        // each of the two chosen options.
        assertEquals(4L, server.count("SELECT COUNT(*) FROM auto_form_result WHERE form_id = ? AND uid = 5", formId));
        assertEquals("小明", server.value("SELECT value FROM auto_form_result WHERE item_id = ?", item(formId, 1)));
        // The single choice value "2" is stored as option_id 2.
        assertEquals(2L, server.count("SELECT option_id FROM auto_form_result WHERE item_id = ?", item(formId, 3)));
    }

    @Test
    public void resultGivesTheUsersAnswersPerItem() throws Exception {
        long formId = addForm("问卷");
        submit(formId, 5, "10.0.1.2");
        JsonObject results = server.get("/event/autoform/result/get?formId=" + formId + "&uid=5")
                .getAsJsonObject("submitResults");
        assertEquals(5, results.get("uid").getAsInt());
        JsonArray list = results.getAsJsonArray("results");
        assertEquals(3, list.size());
        for (int i = 0; i < list.size(); i++) {
            JsonObject result = list.get(i).getAsJsonObject();
            int type = result.get("type").getAsInt();
            String value = result.get("value").getAsString();
            // The multiple-choice value may come back in any order. It is split on commas, sorted
            // in a TreeSet and printed, so "2,1" becomes "[1, 2]". Other types are compared as
            // returned.
            assertEquals(type == 1 ? "小明" : type == 3 ? "2" : "[1, 2]",
                    type == 4 ? new TreeSet<String>(Arrays.asList(value.split(","))).toString() : value);
        }
    }

    @Test
    public void submitsFromOneHostStopAfterTen() throws Exception {
        long formId = addForm("问卷");
        // Eleven different uids submit from one host. Only ten are stored, and the eleventh still
        // gets HTTP 200, since call() would otherwise throw.
        for (int i = 0; i < 11; i++) {
            submit(formId, 100 + i, "10.0.1.3");
        }
        assertEquals(10L, server.count("SELECT COUNT(DISTINCT uid) FROM auto_form_result"));
        // Another host is not held back by the first host's limit.
        submit(formId, 200, "10.0.1.4");
        assertEquals(11L, server.count("SELECT COUNT(DISTINCT uid) FROM auto_form_result"));
    }

    @Test
    public void submitsFromOneHostAtOnceStopAfterTen() throws Exception {
        final long formId = addForm("问卷");
        // Twenty threads wait on one latch, so their submits reach the server at about the same
        // moment. The limit of ten must hold under that concurrency.
        ExecutorService pool = Executors.newFixedThreadPool(20);
        final CountDownLatch go = new CountDownLatch(1);
        List<Future<Object>> calls = new ArrayList<Future<Object>>();
        for (int i = 0; i < 20; i++) {
            final long uid = 300 + i;
            calls.add(pool.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    go.await();
                    submit(formId, uid, "10.0.1.8");
                    return null;
                }
            }));
        }
        go.countDown();
        for (Future<Object> call : calls) {
            // get() waits for each thread and rethrows its failure, such as the AssertionError
            // from a non-200 answer, wrapped in an ExecutionException.
            call.get();
        }
        pool.shutdown();
        assertEquals(10L, server.count("SELECT COUNT(DISTINCT uid) FROM auto_form_result"));
    }

    @Test
    public void submitSkipsAnItemTheFormHasNot() throws Exception {
        long formId = addForm("问卷");
        JsonObject res = server.post("/event/autoform/submit?host=10.0.1.9", "{\"formId\":" + formId + ",\"uid\":5,\"results\":["
                + "{\"itemId\":" + item(formId, 1) + ",\"value\":\"小明\"},"
                + "{\"itemId\":" + (item(formId, 4) + 100) + ",\"value\":\"旧题\"}]}");
        assertEquals(0, res.get("rc").getAsInt());
        assertEquals(1L, server.count("SELECT COUNT(*) FROM auto_form_result WHERE form_id = ? AND uid = 5", formId));
        assertEquals("小明", server.value("SELECT value FROM auto_form_result WHERE item_id = ?", item(formId, 1)));
    }

    @Test
    public void answerListPagesTheAnswers() throws Exception {
        long formId = addForm("问卷");
        submit(formId, 5, "10.0.1.5");
        submit(formId, 6, "10.0.1.5");
        // Two users times four rows gives 8 rows. start=2 with limit=3 returns rows 2 to 4
        // counting from zero: rows 2 and 3 belong to uid 5, and row 4 is uid 6's first.
        JsonObject res = server.get("/opt/event/form/answer/list?formId=" + formId + "&start=2&limit=3&" + OPERATOR);
        // count is the total number of rows, not the page size.
        assertEquals(8, res.get("count").getAsInt());
        JsonArray list = res.getAsJsonArray("list");
        assertEquals(3, list.size());
        assertEquals(5, list.get(0).getAsJsonObject().get("uid").getAsInt());
        assertEquals(6, list.get(2).getAsJsonObject().get("uid").getAsInt());
    }

    @Test
    public void exportGivesAllAnswersAndTheUserCount() throws Exception {
        long formId = addForm("问卷");
        submit(formId, 5, "10.0.1.6");
        submit(formId, 6, "10.0.1.6");
        JsonObject res = server.get("/opt/event/form/answer/export?formId=" + formId + "&" + OPERATOR);
        assertEquals(8, res.getAsJsonArray("list").size());
        // userNum counts distinct uids, while the list holds all 8 rows.
        assertEquals(2, res.get("userNum").getAsInt());
    }

    @Test
    public void formListFindsFormsByTitleWithTheirItems() throws Exception {
        addForm("春季问卷");
        addForm("秋季问卷");
        // A title fragment matches only the form whose title contains it.
        JsonObject res = server.post("/opt/event/form/get?" + OPERATOR, "{\"title\":\"春季\",\"start\":0,\"count\":10}");
        assertEquals(1, res.get("count").getAsInt());
        JsonObject form = res.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("春季问卷", form.get("title").getAsString());
        assertEquals(3, form.getAsJsonArray("items").size());
    }

    @Test
    public void updateChangesTheFormAndItsItems() throws Exception {
        long formId = addForm("问卷");
        long itemId = item(formId, 1);
        server.post("/opt/event/form/update/or/add?" + OPERATOR, "{\"formId\":" + formId + ",\"title\":\"新问卷\",\"items\":["
                + "{\"itemId\":" + itemId + ",\"title\":\"昵称\",\"type\":1,\"order\":5}]}");
        assertEquals("新问卷", server.value("SELECT title FROM auto_form WHERE form_id = ?", formId));
        assertEquals("昵称", server.value("SELECT title FROM auto_form_item WHERE item_id = ?", itemId));
        assertEquals(3L, server.count("SELECT COUNT(*) FROM auto_form_item WHERE form_id = ?", formId));
    }

    @Test
    public void deleteRemovesTheFormItsItemsAndAnswers() throws Exception {
        long formId = addForm("问卷");
        submit(formId, 5, "10.0.1.7");
        // Deleting the form also removes its items and its submitted answers.
        server.post("/opt/event/form/delete?formId=" + formId + "&" + OPERATOR, null);
        assertEquals(0L, server.count("SELECT COUNT(*) FROM auto_form"));
        assertEquals(0L, server.count("SELECT COUNT(*) FROM auto_form_item"));
        assertEquals(0L, server.count("SELECT COUNT(*) FROM auto_form_result"));
    }

    @Test
    public void optionsAreListedAddedChangedAndDeleted() throws Exception {
        server.post("/opt/event/form/option/add?" + OPERATOR, "{\"content\":\"不确定\"}");
        // Without optionId a new option is added; with optionId 2 that option's content is
        // replaced.
        server.post("/opt/event/form/option/add?" + OPERATOR, "{\"optionId\":2,\"content\":\"不是\"}");
        server.post("/opt/event/form/option/delete?optionId=1&" + OPERATOR, null);
        JsonArray list = server.post("/opt/event/form/option/get?" + OPERATOR, null).getAsJsonArray("list");
        assertEquals(2, list.size());
        // Option 2, renamed, lists before the newly added option.
        assertEquals("不是", list.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("不确定", list.get(1).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void operatorRoutesRefuseOtherUsers() throws Exception {
        // uid 2 has no operator right. The answer carries rc 1005, and the option count stays at
        // the seeded 2.
        JsonObject res = server.post("/opt/event/form/option/add?uid=2", "{\"content\":\"x\"}");
        assertEquals(1005, res.get("rc").getAsInt());
        assertEquals(2L, server.count("SELECT COUNT(*) FROM auto_form_option"));
    }
}
