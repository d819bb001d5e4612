/*
 * Caches user records per bid as JSON rows, with the user id copied into its own column. UserData
 * carries no bid, so each insert method first stores the bid in boundBid, and
 * objectToContentValues then writes it into every row of that insert. Because of this shared
 * field, the bid must be set before BaseDao serializes the rows, and synchronized keeps concurrent
 * inserts from mixing bids. Reads return the users of one bid or all users.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.user.api.UserData;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class RelativeRecUserDao extends BaseDao {
    public final static String TABLE_NAME = "TbRelativeRecUser";
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, uid LONG, bid LONG, data TEXT )";
    private static RelativeRecUserDao instance;
    /**
     * Bid for the rows of the insert in progress. It is read by objectToContentValues and set only
     * by the two insert methods.
     */
    private long boundBid;

    public static RelativeRecUserDao Instance() {
        if (instance == null) {
            instance = new RelativeRecUserDao();
        }
        return instance;
    }

    private RelativeRecUserDao() {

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

    public synchronized int insertList( List<UserData> userDatas, long bid) {
        // Must be assigned before insertList runs, because objectToContentValues reads it for each
        // row.
        this.boundBid = bid;
        return insertList(TABLE_NAME, userDatas );
    }

    public synchronized int insert( UserData userData, long bid) {
        this.boundBid = bid;
        return insertObj(TABLE_NAME, userData );
    }

    public synchronized List<UserData> queryAstUserList(long bid) {
        // bid is concatenated as an integer, and rows come back in no specified order.
        return queryList(TABLE_NAME, "bid= " + bid , null, null, null, UserData.class);
    }

    public synchronized int deleteUser(long bid) {
        return delete(TABLE_NAME, "bid= " + bid, null);
    }

    public synchronized List<UserData> queryAllAstUserList() {
        return queryList(TABLE_NAME, null , null, null, null, UserData.class);
    }

    public synchronized void deleteALl() {
        deleteAll(TABLE_NAME);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            values.put("bid", boundBid);
            UserData userData = (UserData) obj;
            if (userData.getUID() != null) {
                values.put("uid", userData.getUID());
            } else {
                values.put("uid", 0);
            }
        } catch (Exception e) {
        }
    }
}
