/*
 * Collects diagnostic text for uploads in a static concurrent map keyed per (bid, actid) pair, so
 * a log can be serialized to JSON and sent when the upload ends or fails. start creates or
 * replaces the entry for a key. The static append overloads fetch the entry or create it lazily
 * with putIfAbsent. They then write either to the log-wide buffer or to a per-file LogItem matched
 * by the file's item index. end records the time elapsed since creation. sendUploadLog removes the
 * entry before sending, except the LocalFileData overload, which sends only on every tenth call
 * and leaves the log stored.
 */
package com.dw.btime.util;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.LocalFileData;
import com.dw.ffwrapper.TMediaInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 这个类的作用是设计了一个可以存储上传过程中所有日志的数据结构，用于上传失败后，自动获取流程中的日志
 */
public class BBActivityUploadLog {
    /**
     * Shared by all callers; an entry stays until a sendUploadLog overload that removes it is
     * called.
     */
    private static ConcurrentHashMap<String, UploadLog> logs = new ConcurrentHashMap<>();
    /**
     * SimpleDateFormat is not thread-safe, so the formatting below locks on this instance.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Builds the key from both ids; for example, bid 12 and actid 34 give "12_34".
     */
    private static String makeKey(long bid, long actid) {
        return String.format("%s_%s", bid, actid);
    }

    /**
     * One upload's log: a free-text buffer of entries ending in "####>>>" plus one LogItem per
     * file. Gson reads these fields when the log is sent.
     */
    public static class UploadLog {
        private String key;
        private StringBuffer buffer;
        private long startTime;
        private long costMs;

        private List<LogItem> items;

        UploadLog(String key) {
            this.key = key;
            this.buffer = new StringBuffer();
            this.startTime = System.currentTimeMillis();
            // Vector synchronizes each add and contains call on the item list.
            this.items = new Vector<>(20);
        }

        private void addItem(LogItem item, LocalFileData data) {
            // The item's index is refreshed from data; an item whose data has no index keeps the
            // value set in setLocalFileData, or 0.
            if (item != null && data != null && data.getItemIndex()!=null) {
                item.itemIndex = data.getItemIndex();
            }
            // LogItem does not override equals, so this only stops the very same instance from
            // being added twice.
            if (!this.items.contains(item)) {
                this.items.add(item);
            }
        }

        /**
         * Items are matched on item index only, so data without an index never matches and each
         * such append creates a new LogItem.
         */
        private LogItem findItem(LocalFileData data) {
            try{
                if (data != null && data.getItemIndex()!=null) {
                    for (LogItem item : this.items) {
                        if (item == null) continue;
                        // The Integer from data is unboxed here for comparison with the int field.
                        if (item.itemIndex == data.getItemIndex()) {
                            return item;
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }

        public UploadLog append(String str) {
            try{
                this.buffer.append(str).append("####>>>");
            }catch(Exception e){
                e.printStackTrace();
            }
            return this;
        }

        public UploadLog append(String key, String value) {
            try{
                this.buffer.append(String.format("##%s## %s", key, value)).append("####>>>");
            }catch(Exception e){
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Reuses the file's existing LogItem, or creates and registers one, before appending.
         */
        public UploadLog append(LocalFileData data, String str) {
            LogItem item = this.findItem(data);
            if (item == null) {
                item = new LogItem();
                item.setLocalFileData(data);
                this.addItem(item, data);
            }

            item.append(str);
            return this;
        }

        public UploadLog append(LocalFileData data, TMediaInfo mediaInfo, String str) {
            LogItem item = this.findItem(data);
            if (item == null) {
                item = new LogItem();
                item.setLocalFileData(data);
                this.addItem(item, data);
            }
            item.mediaInfo = mediaInfo;
            item.append(str);
            return this;
        }

        /**
         * When res is null nothing is recorded, not even str.
         */
        public UploadLog append(LocalFileData data, FileDataRes res, String str) {
            if (res != null) {
                LogItem item = this.findItem(data);
                if (item == null) {
                    item = new LogItem();
                    item.setLocalFileData(data);
                    this.addItem(item, data);
                }
                item.fileDataRes = res;
                item.append(str);
            }
            return this;
        }

        public UploadLog append(String key, long time) {
            try{
                String formatted;
                // Formatting happens under the formatter's lock, and the entry is written as
                // "##key## yyyy-MM-dd HH:mm:ss".
                synchronized (dateFormat) {
                    formatted = dateFormat.format(new Date(time));
                }
                this.buffer.append(String.format("##%s## %s", key, formatted));
            }catch(Exception e){
                e.printStackTrace();
            }
            return this;
        }

        /**
         * costMs is measured from construction of this log; for example, created at 1000 ms and
         * ended at 4500 ms gives 3500.
         */
        public UploadLog end(boolean success) {
            try{
                this.costMs = System.currentTimeMillis() - this.startTime;

                this.buffer.append(String.format("##end## upload %s all steps cost %s ms", success ? "success" : "failed", this.costMs));
                this.buffer.append(key);
                this.buffer.append("####>>>");
            }catch(Exception e){
                e.printStackTrace();
            }
            return this;
        }
    }


    /**
     * put replaces any earlier log under the same key and drops its content.
     */
    public static UploadLog start(long bid, long actid) {
        String key = makeKey(bid, actid);
        UploadLog log = new UploadLog(key);
        logs.put(key, log);
        return log;
    }

    public static UploadLog start(Activity actid) {
        if (actid == null) return null;
        // Null ids fall back to 0; for example, a missing BID gives the key "0_<actid>".
        long bid = actid.getBID() == null ? 0 : actid.getBID();
        long actId = actid.getActid() == null ? 0 : actid.getActid();
        return BBActivityUploadLog.start(bid, actId);
    }

    public static UploadLog append(long bid, long actid, String str) {
        String key = BBActivityUploadLog.makeKey(bid, actid);
        UploadLog log = logs.get(key);
        // Lazy creation: if another thread inserted a log first, putIfAbsent returns it and that
        // one is used, so each key keeps a single log.
        if (log == null) {
            log = new UploadLog(key);
            UploadLog existing = logs.putIfAbsent(key, log);
            if (existing != null) log = existing;
        }
        log.append(str);
        return log;
    }

    public static UploadLog append(long bid, long actid, LocalFileData data, FileDataRes res) {
        String key = BBActivityUploadLog.makeKey(bid, actid);
        UploadLog log = logs.get(key);
        if (log == null) {
            log = new UploadLog(key);
            UploadLog existing = logs.putIfAbsent(key, log);
            if (existing != null) log = existing;
        }

        log.append(data, res, "");
        return log;
    }


    public static UploadLog append(long bid, long actid, LocalFileData data, FileDataRes res, String str) {
        String key = BBActivityUploadLog.makeKey(bid, actid);
        UploadLog log = logs.get(key);
        if (log == null) {
            log = new UploadLog(key);
            UploadLog existing = logs.putIfAbsent(key, log);
            if (existing != null) log = existing;
        }
        // str goes to the log-wide buffer and, only when res is non-null, to the file's item as
        // well.
        log.append(str);
        log.append(data, res, str);
        return log;
    }

    public static UploadLog append(long bid, long actid, LocalFileData data, String str) {
        String key = BBActivityUploadLog.makeKey(bid, actid);
        UploadLog log = logs.get(key);
        if (log == null) {
            log = new UploadLog(key);
            UploadLog existing = logs.putIfAbsent(key, log);
            if (existing != null) log = existing;
        }

        log.append(data, str);
        return log;
    }

    public static UploadLog append(LocalFileData data, TMediaInfo mediaInfo) {
        if (data == null) return null;
        long bid = data.getBid();
        // A null actid maps to 0, giving the same key as the activity-based overloads.
        long actid = data.getActid() == null ? 0 : data.getActid();
        String key = BBActivityUploadLog.makeKey(bid, actid);
        UploadLog log = logs.get(key);
        if (log == null) {
            log = new UploadLog(key);
            UploadLog existing = logs.putIfAbsent(key, log);
            if (existing != null) log = existing;
        }

        log.append(data, mediaInfo, "");
        return log;
    }

    public static UploadLog append(Activity actid, String str) {
        if (actid == null) return null;
        long bid = actid.getBID() == null ? 0 : actid.getBID();
        long xActid = actid.getActid() == null ? 0 : actid.getActid();
        return BBActivityUploadLog.append(bid, xActid, str);
    }

    /**
     * These helpers forward to the given log and do nothing for null.
     */
    public static void append(UploadLog uploadLog, String str) {
        if (uploadLog != null) {
            uploadLog.append(str);
        }
    }

    public static void append(UploadLog uploadLog, String key, String value) {
        if (uploadLog != null) {
            uploadLog.append(key, value);
        }
    }

    public static void append(UploadLog uploadLog, String key, long time) {
        if (uploadLog != null) {
            uploadLog.append(key, time);
        }
    }


    /**
     * Counts calls to sendUploadLog(LocalFileData) across all callers.
     */
    private static int sendCounter = 0;

    public static void sendUploadLog(long bid, long actid) {
        String key = BBActivityUploadLog.makeKey(bid, actid);
        // The log is removed before sending, so it is sent at most once, and later appends start a
        // fresh log.
        UploadLog log = logs.remove(key);
        if (log != null) {
            String json = GsonUtil.createGson().toJson(log);
            LogUtils.sendUploadLogToServer(json);
        }
    }

    public static void sendUploadLog(Activity actid) {
        if (actid == null) return;
        try{
            long bid = actid.getBID() == null ? 0 : actid.getBID();
            long xActid = actid.getActid() == null ? 0 : actid.getActid();
            String key = BBActivityUploadLog.makeKey(bid, xActid);
            UploadLog log = logs.remove(key);
            if (log != null) {
                // The log is marked failed before serialization, so costMs and the end entry
                // appear in the JSON.
                log.end(false);
                String json = GsonUtil.createGson().toJson(log);
                LogUtils.sendUploadLogToServer(json);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public static void sendUploadLog(LocalFileData data) {
        if (data == null) return;
        try{
            // Sends only when the counter is 0, 10, 20 and so on, that is on the 1st, 11th and
            // 21st call; the log stays in the map.
            if(sendCounter%10==0){
                long bid = data.getBid();
                long actid = data.getActid() == null ? 0 : data.getActid();
                String key = BBActivityUploadLog.makeKey(bid, actid);
                UploadLog log = logs.get(key);
                if (log != null) {
                    String json = GsonUtil.createGson().toJson(log);
                    LogUtils.sendUploadLogToServer(json);
                }
            }
            sendCounter++;
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Per-file record holding the file data, media info, server response and the file's own text,
     * identified by itemIndex.
     */
    public static class LogItem {
        LocalFileData localFileData;
        TMediaInfo mediaInfo;
        FileDataRes fileDataRes;
        StringBuilder content = new StringBuilder();
        int itemIndex;

        public LogItem() {
        }

        public void setLocalFileData(LocalFileData localFileData) {
            this.localFileData = localFileData;
            if (this.localFileData != null) {
                // A null item index is stored as 0.
                this.itemIndex = localFileData.getItemIndex() == null ? 0 : localFileData.getItemIndex();
            }
        }

        public void append(String str) {
            try{
                this.content.append(str).append("####>>>");
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

}
