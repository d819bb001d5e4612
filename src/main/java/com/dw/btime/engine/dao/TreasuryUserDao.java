/*
 * Caches user records in a local SQLite table as Gson JSON with uid and groupType columns, so the
 * same user can be stored once per group. It is a lazily created singleton built on BaseDao
 * helpers. insertUsers sets the groupType field before the inherited insert, and
 * objectToContentValues writes that field into each row. Users can be read all at once, with a row
 * limit, or singly by uid and group, and removed by group or all together.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.forum.api.ForumUserInfo;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class TreasuryUserDao extends BaseDao {
    public static final String TABLE_NAME = "TbTreasuryArtCommMsgUser";
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement," +
                    " uid LONG, " +
                    "groupType INTEGER, " +
                    "data TEXT" +
                    " )";
    private static TreasuryUserDao instance;
    /**
     * Group stamped on each converted row. It keeps its last value between calls and is 0 before
     * insertUsers has run.
     */
    private int groupType;

    public static TreasuryUserDao Instance(){
        if(instance == null)
            instance = new TreasuryUserDao();
        return instance;
    }

    private TreasuryUserDao(){}

    public void onCreate(SQLiteDatabase db){
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        if(oldVersion != newVersion){
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues cv){
        try{
            String data = GsonUtil.createGson().toJson(obj);
            cv.put("data", data);
            UserData user = (UserData)obj;
            if(user.getUID() != null){
                // A null uid is stored as 0, so queryUser with userId 0 matches such users.
                cv.put("uid", (long)user.getUID());
            }else{
                cv.put("uid", 0);
            }
            cv.put("groupType", groupType);
        }catch(Exception e){

        }
    }

    /**
     * This overload leaves groupType unchanged, so the rows take the group from the last
     * insertUsers call, or 0 if there was none.
     */
    public synchronized int insertList(List<UserData> list){
        return insertList(TABLE_NAME, list);
    }

    /**
     * limit is handed to the inherited queryList with no selection and no ordering, so the rows
     * kept are not chosen by any column.
     */
    public synchronized List<UserData> queryUserList(String limit){
        return (List<UserData>)queryList(TABLE_NAME,null,
                null,null, limit, UserData.class);
    }

    public synchronized int insertUsers(List<UserData> list, int groupType){
        this.groupType = groupType;
        return insertList(TABLE_NAME, list);
    }

    public synchronized List<UserData> queryAllUserList(){
        return (List<UserData>)queryList(TABLE_NAME,null,
                null,null, null, UserData.class);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }

    public synchronized int deleteUserByGroupType(int groupType){
        String selection = "groupType=" + groupType;
        return delete(TABLE_NAME, selection, null);
    }

    /**
     * Returns a single UserData that matches both uid and group, as converted by the inherited
     * query.
     */
    public synchronized UserData queryUser(long userId, int groupType){
        String selection = "uid=" + userId + " AND groupType=" + groupType;
        return (UserData)query(TABLE_NAME,selection, null,null, UserData.class);
    }
}
