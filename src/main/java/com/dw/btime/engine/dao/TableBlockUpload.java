/*
 * Records upload progress for files split into blocks, one row per block in TbBlockUpload. Every
 * call goes through the SQLiteDatabase of a BlockUploadDBAdapter that the caller passes in. Rows
 * are grouped by srcPath, while a block's state is changed by fileId plus its index. getFileBlocks
 * rebuilds a file's FileBlock objects in index order, and haveLastBlocks and getuploadedBlocks
 * scan that list. Each public method is synchronized on the single instance. Database exceptions
 * are printed and turned into a fallback result.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.engine.BTEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocks a file is cut into for upload, keyed by the file's path: state 0 waiting, 1 sent,
 * 2 failed; last marks the final block of a file cut while it was still being written.
 */
public class TableBlockUpload {
    private static final String TABLE = "TbBlockUpload";
    private static TableBlockUpload instance;

    public static class FileBlock {
        public String srcPath;
        public String secret;
        public long fileId;
        /**
         * Stored in the blockIndex column, which sets the read order and, together with fileId,
         * picks the row that updateBlockState changes.
         */
        public int index;
        public String indexPath;
        public int state;
        public long size;
        public int last;
        public String host;
    }

    /** The upload server used when none was looked up: the file host's name and port, as the server's lookup gives it (callers add the scheme). */
    public static class DefaultHost {
        public static String getDetaultHost() {
            return BTEngine.singleton().getConfig().getFileHost().replaceFirst("^https?://", "");
        }
    }

    /**
     * Synchronized, so two threads calling at once cannot each build their own instance.
     */
    public static synchronized TableBlockUpload Instance() {
        if (instance == null) {
            instance = new TableBlockUpload();
        }
        return instance;
    }

    void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run against a database that already has the table without
        // failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER primary key autoincrement, srcPath TEXT, secret TEXT, "
                + "fileId LONG, blockIndex INTEGER, indexPath TEXT, state INTEGER, size LONG, last INTEGER, host TEXT)");
    }

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    /**
     * Every FileBlock field is written; these column names must stay in step with the ones
     * getFileBlocks reads back.
     */
    private static ContentValues values(FileBlock block) {
        ContentValues values = new ContentValues();
        values.put("srcPath", block.srcPath);
        values.put("secret", block.secret);
        values.put("fileId", block.fileId);
        values.put("blockIndex", block.index);
        values.put("indexPath", block.indexPath);
        values.put("state", block.state);
        values.put("size", block.size);
        values.put("last", block.last);
        values.put("host", block.host);
        return values;
    }

    public synchronized long insert(BlockUploadDBAdapter adapter, FileBlock block) {
        try {
            // On an exception -1 is returned, the same value SQLiteDatabase.insert gives for a
            // failed insert, so callers check one failure value.
            return adapter.getWritableDatabase().insert(TABLE, null, values(block));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public synchronized int insert(BlockUploadDBAdapter adapter, List<FileBlock> blocks) {
        if (blocks == null) {
            return 0;
        }
        SQLiteDatabase db = adapter.getWritableDatabase();
        int count = 0;
        try {
            db.beginTransaction();
            for (FileBlock block : blocks) {
                // Null blocks are skipped, and a row counts only when insert returns a row id,
                // that is, 0 or more.
                if (block != null && db.insert(TABLE, null, values(block)) >= 0) {
                    count++;
                }
            }
            // Success is marked only after every insert has run. If one throws, endTransaction
            // rolls the whole batch back, which is why count is reset to 0.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public synchronized int delete(BlockUploadDBAdapter adapter, String srcPath) {
        try {
            // Removes every block of the file in one statement and returns the number of rows
            // deleted, or 0 on failure.
            return adapter.getWritableDatabase().delete(TABLE, "srcPath=?", new String[]{srcPath});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public synchronized int updateBlockState(BlockUploadDBAdapter adapter, long fileId, int index, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        try {
            // The match uses fileId and blockIndex, not srcPath. The result is the number of rows
            // changed, so 0 means either no such block or a failure.
            return adapter.getWritableDatabase().update(TABLE, values, "fileId=? AND blockIndex=?",
                    new String[]{String.valueOf(fileId), String.valueOf(index)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** The file's blocks in order; empty when there are none. */
    public synchronized ArrayList<FileBlock> getFileBlocks(BlockUploadDBAdapter adapter, String srcPath) {
        ArrayList<FileBlock> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows come back sorted by blockIndex, which gives callers the blocks in upload order.
            cursor = adapter.getWritableDatabase().query(TABLE, null, "srcPath=?", new String[]{srcPath}, null, null, "blockIndex ASC");
            while (cursor != null && cursor.moveToNext()) {
                FileBlock block = new FileBlock();
                block.srcPath = cursor.getString(cursor.getColumnIndex("srcPath"));
                block.secret = cursor.getString(cursor.getColumnIndex("secret"));
                block.fileId = cursor.getLong(cursor.getColumnIndex("fileId"));
                block.index = cursor.getInt(cursor.getColumnIndex("blockIndex"));
                block.indexPath = cursor.getString(cursor.getColumnIndex("indexPath"));
                block.state = cursor.getInt(cursor.getColumnIndex("state"));
                block.size = cursor.getLong(cursor.getColumnIndex("size"));
                block.last = cursor.getInt(cursor.getColumnIndex("last"));
                block.host = cursor.getString(cursor.getColumnIndex("host"));
                list.add(block);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** Whether the final block of the file was stored, so its cutting had finished. */
    public synchronized boolean haveLastBlocks(BlockUploadDBAdapter adapter, String srcPath) {
        // Reads every block row of the file to check one flag; a block with last equal to 1
        // answers true at once.
        for (FileBlock block : getFileBlocks(adapter, srcPath)) {
            if (block.last == 1) {
                return true;
            }
        }
        return false;
    }

    /** How many of the file's blocks were sent. */
    public synchronized int getuploadedBlocks(BlockUploadDBAdapter adapter, String srcPath) {
        int count = 0;
        for (FileBlock block : getFileBlocks(adapter, srcPath)) {
            // Only state 1 counts. For blocks with states 1, 1, 2, 0 the result is 2.
            if (block.state == 1) {
                count++;
            }
        }
        return count;
    }
}
