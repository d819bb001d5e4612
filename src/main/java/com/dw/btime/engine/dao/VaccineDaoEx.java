/*
 * Caches each baby's vaccine records as JSON, copying the vaccine id (vid) and baby id (bid) into
 * columns. vid and bid together pick out one record for update or delete, bid alone selects or
 * clears a baby's whole list, and rows are written in bulk through the inherited insertList.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.vaccine.BabyVaccineItem;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Vaccine records of the babies.
 */
public class VaccineDaoEx extends BaseDao {
    public static final String TABLE_NAME = "TbVaccineDa";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, vid LONG, bid LONG, data TEXT)";

    private static VaccineDaoEx instance;

    public static VaccineDaoEx Instance() {
        if (instance == null) {
            instance = new VaccineDaoEx();
        }
        return instance;
    }

    private VaccineDaoEx() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // A non-BabyVaccineItem gets only the JSON; its vid and bid stay NULL, so no vid=? or
        // bid=? filter ever matches it.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof BabyVaccineItem)) {
            return;
        }
        BabyVaccineItem o = (BabyVaccineItem) obj;
        values.put("vid", lv(o.getId()));
        values.put("bid", lv(o.getBid()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insertList(List<BabyVaccineItem> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int delete(long bid) {
        // Removes every record of one baby and leaves other babies' records in place.
        return delete(TABLE_NAME, "bid=?", args(bid));
    }

    public synchronized int updateVaccine(BabyVaccineItem item) {
        if (item == null) {
            return 0;
        }
        // The key is read from the item itself, so its JSON is replaced only where the stored vid
        // and bid equal its current id and bid.
        return update(TABLE_NAME, "vid=? AND bid=?", args(lv(item.getId()), lv(item.getBid())), item);
    }

    public synchronized int deleteVaccine(BabyVaccineItem item) {
        if (item == null) {
            return 0;
        }
        return delete(TABLE_NAME, "vid=? AND bid=?", args(lv(item.getId()), lv(item.getBid())));
    }

    /** The baby's vaccines, in the given order (stored order for null). */
    public synchronized ArrayList<BabyVaccineItem> queryVaccListByBid(long bid, String orderBy) {
        // orderBy goes into the SQL as given, so it may name only columns of this table: id, vid,
        // bid or data.
        return queryList(TABLE_NAME, "bid=?", args(bid), orderBy == null ? "id ASC" : orderBy, null, BabyVaccineItem.class);
    }
}
