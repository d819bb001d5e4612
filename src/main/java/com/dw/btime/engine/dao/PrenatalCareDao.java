/*
 * Caches prenatal care records per baby and keeps apart the records the server knows from the
 * records that exist only locally. Each row keeps the Gson JSON plus pid, bid, status, examDate
 * and local columns. For a record that PregnantMgr.isLocal reports as local, the SQLite row id
 * serves as its id: afterInsertObj writes the id it receives into the object, afterDataFromCursor
 * sets it again from the id column on read, and update and delete match on that column. Server
 * records are matched on pid instead. Lists come back in ascending exam date order.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.engine.PregnantMgr;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class PrenatalCareDao extends BaseDao {
    public static final String TABLE_NAME = "TbPrenatalCare";

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, pid LONG, bid LONG, status INTEGER, examDate LONG, local INTEGER, data TEXT )";

    private PrenatalCareDao() {
    }

    public static PrenatalCareDao Instance() {
        if (instance == null) {
            instance = new PrenatalCareDao();
        }
        return instance;
    }

    private static PrenatalCareDao instance;


    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down, drops the table along with its local records and
        // recreates it empty.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object object, ContentValues cv) {
        try {
            String text = GsonUtil.createGson().toJson(object);
            cv.put("data", text);
            PrenatalCareData record = (PrenatalCareData) object;
            // pid holds the record's own id. Missing values become 0, except status, which becomes
            // -1. A null examDate is stored as 0, so it sorts before dated records.
            if (record.getId() != null) {
                cv.put("pid", record.getId());
            } else {
                cv.put("pid", 0);
            }
            if (record.getBid() != null) {
                cv.put("bid", record.getBid());
            } else {
                cv.put("bid", 0);
            }
            if (record.getStatus() != null) {
                cv.put("status", record.getStatus());
            } else {
                cv.put("status", -1);
            }
            if (record.getLocal() != null) {
                cv.put("local", record.getLocal());
            } else {
                cv.put("local", 0);
            }
            if (record.getExamDate() != null) {
                cv.put("examDate", record.getExamDate().getTime());
            } else {
                cv.put("examDate", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void afterInsertObj(Object object, long id) {
        PrenatalCareData record = (PrenatalCareData) object;
        // Only local records take the id passed in here; server records keep their own id.
        if (PregnantMgr.isLocal(record)) {
            record.setId(id);
        }
    }

    @Override
    protected void afterDataFromCursor(Cursor cursor, Object obj) {
        PrenatalCareData prenatalCareData = (PrenatalCareData) obj;
        if (PregnantMgr.isLocal(prenatalCareData)) {
            // The id column is read as an int and widened to long.
            prenatalCareData.setId((long) cursor.getInt(cursor.getColumnIndex("id")));
        }
    }

    public synchronized int insertCareDatas(List<PrenatalCareData> recordList) {
        return insertList(TABLE_NAME, recordList);
    }

    public synchronized int insertCareData(PrenatalCareData record) {
        return insertObj(TABLE_NAME, record);
    }

    public synchronized List<PrenatalCareData> queryCareDatas(long bid) {
        // Records without an exam date were stored with examDate 0, so they come first.
        return queryList(TABLE_NAME, "bid=" + bid, null, "examDate asc", null, PrenatalCareData.class);
    }

    public synchronized ArrayList<PrenatalCareData> queryLocalCareDatas() {
        return queryList(TABLE_NAME, "local>0", null, "examDate asc", null, PrenatalCareData.class);
    }

    public synchronized PrenatalCareData queryLocalCareData(long bid, long cid) {
        // cid is compared with the row id column, and the row must also be marked local.
        return query(TABLE_NAME, "id=" + cid + " AND bid=" + bid + " AND local>0", null, null, PrenatalCareData.class);
    }


    public synchronized int updateCareData(PrenatalCareData record) {
        boolean isLocal = PregnantMgr.isLocal(record);
        // For example, a local record with id 5 and bid 100 gives "id=5 AND bid=100", while a
        // server record with id 5 gives "pid=5 AND bid=100".
        return update(TABLE_NAME, isLocal ? ("id=" + record.getId() + " AND bid=" + record.getBid()) : ("pid=" + record.getId() + " AND bid=" + record.getBid()), null, record);
    }

    public synchronized int deleteCareData(PrenatalCareData record) {
        boolean isLocal = PregnantMgr.isLocal(record);
        return delete(TABLE_NAME, isLocal ? ("id=" + record.getId() + " AND bid=" + record.getBid()) : ("pid=" + record.getId() + " AND bid=" + record.getBid()), null);
    }

    public synchronized int getLocalCareDataCount(long bid) {
        int count = 0;
        SQLiteDatabase db = getDB();
        if (db == null) {
            return 0;
        }
        String where;
        String[] whereArgs;
        // A positive bid counts that baby's local rows. A zero or negative bid counts the local
        // rows of every baby.
        if (bid > 0) {
            where = "bid=? and local>0";
            whereArgs = new String[]{String.valueOf(bid)};
        } else {
            where = "local>?";
            whereArgs = new String[]{String.valueOf(0)};
        }
        Cursor c = null;
        try {
            // All columns are fetched only to read the row count. A query failure is printed and
            // the count stays 0.
            c = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /** The baby's records that came from the server (local ones stay). */
    public synchronized int deleteServerCareDatas(long bid) {
        // The bid is passed as a selection argument rather than joined into the where text. Rows
        // with local at 0 or below match.
        return delete(TABLE_NAME, "bid=? AND local<=0", args(bid));
    }

    public synchronized int deleteCareDatas(long bid) {
        // Unlike deleteServerCareDatas, this also removes the baby's local records.
        return delete(TABLE_NAME, "bid=" + bid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

}
