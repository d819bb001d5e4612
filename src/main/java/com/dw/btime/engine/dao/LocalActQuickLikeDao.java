/*
 * Keeps quick likes on activities, wrapped as ActiListItem.QuickLikeEx, in the SQLite table
 * TbLocalQuickLike through BaseDao helpers. objectToContentValues stores the full object as Gson
 * JSON in data. It also copies kid, actid and owner into columns, so likes can be found per
 * activity, per owner or per like id. Reads rebuild QuickLikeEx from the table, and some methods
 * unwrap the inner QuickLike. Every public method locks the one shared instance, so none of them
 * runs in parallel with another.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.ActiListItem;

import java.util.ArrayList;
import java.util.List;

public class LocalActQuickLikeDao extends BaseDao{
    private static LocalActQuickLikeDao instance;

    /**
     * Lazily creates the instance on first use and returns the same object afterwards; the private
     * constructor leaves this as the only way in.
     */
    public static LocalActQuickLikeDao Instance(){
        if(instance == null){
            instance = new LocalActQuickLikeDao();
        }
        return instance;
    }

    private LocalActQuickLikeDao(){

    }

    public static final String TABLE_NAME = "TbLocalQuickLike";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, kid Long, actid Long, owner Long, data TEXT )";

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase,TABLE_NAME,TABLE_SCHEMA);
    }

    /**
     * Same rule as the comment table: a starting version of 28 or above keeps the likes, while
     * anything lower, such as 20, leaves i at 20, not 71, so the table is dropped and recreated
     * empty.
     */
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        // versions from 28 on keep the table, older ones recreate it
        int i = oldVer;
        if(oldVer >= 28){
            i = 71;
        }
        if (i != 71) {
            dropTable(sqLiteDatabase, TABLE_NAME);
            onCreate(sqLiteDatabase);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            values.put("data", data);
            // Only QuickLikeEx is accepted; on a wrong type the cast throws after data was already
            // put, so just the JSON is written. A null kid, actid or owner is stored as 0, so
            // those columns are never left unset.
            QuickLike quickLike = ((ActiListItem.QuickLikeEx)obj).getQuickLike();
            if(quickLike.getId()!=null){
                values.put("kid",quickLike.getId());
            }else{
                values.put("kid",0);
            }
            if(quickLike.getActid() != null){
                values.put("actid", quickLike.getActid());
            }else{
                values.put("actid", 0);
            }
            if(quickLike.getOwner()!= null){
                values.put("owner", quickLike.getOwner());
            }else{
                values.put("owner", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertQuick(ActiListItem.QuickLikeEx quickLike) {
        return insertObj(TABLE_NAME, quickLike);
    }

    /**
     * Matches by activity and owner rather than by kid, so it rewrites every row that owner has on
     * that activity. If quickLike or its QuickLike is null, the where clause stays an empty
     * string.
     */
    public synchronized int updateQuick(ActiListItem.QuickLikeEx quickLike) {
        String where = "";
        if (quickLike != null) {
            QuickLike like = quickLike.getQuickLike();
            if (like != null) {
                where = "actid=" + like.getActid() + " AND owner=" + like.getOwner();
            }
        }
        return update(TABLE_NAME, where, null, quickLike);
    }

    public synchronized int insertQuickLikes(List<ActiListItem.QuickLikeEx> quickLikes) {
        return insertList(TABLE_NAME, quickLikes);
    }
    /**
     * Returns the likes of one activity in table order, since no sort is given, and skips entries
     * without a QuickLike. It yields null instead of an empty list when none remain.
     */
    public List<QuickLike> queryQuicks(long actId) {
        synchronized(this) {
            List<ActiListItem.QuickLikeEx> quicks = queryList(TABLE_NAME, "actid="+actId,
                    null, null, null, ActiListItem.QuickLikeEx.class);
            List<QuickLike> retQuicks = null;
            if (quicks != null) {
                for (int i = 0; i < quicks.size(); i++) {
                    ActiListItem.QuickLikeEx quickLikeEx = quicks.get(i);
                    if (quickLikeEx!= null && quickLikeEx.getQuickLike()!= null) {
                        if (retQuicks == null) {
                            retQuicks = new ArrayList<>();
                        }
                        retQuicks.add(quickLikeEx.getQuickLike());
                    }
                }
            }
            return retQuicks;
        }
    }

    /**
     * Looks up the like a given owner left on an activity; returns null when no row matches or the
     * stored wrapper has no QuickLike.
     */
    public synchronized QuickLike queryQuick(long actId,long owner) {
        ActiListItem.QuickLikeEx quickLikeEx = query(TABLE_NAME, "actid="+actId + " AND owner=" + owner,
                null, null, ActiListItem.QuickLikeEx.class);
        if(quickLikeEx!= null && quickLikeEx.getQuickLike()!= null){
            return quickLikeEx.getQuickLike();
        }
        return null;
    }


    public synchronized List<ActiListItem.QuickLikeEx> queryQuickLikeExs(long actId) {
        return queryList(TABLE_NAME, "actid="+actId,
                null, null, null, ActiListItem.QuickLikeEx.class);
    }

    public synchronized List<ActiListItem.QuickLikeEx> queryAllQuickLikes() {
        return queryList(TABLE_NAME, null,
                null, null, null, ActiListItem.QuickLikeEx.class);
    }

    public synchronized int deleteQuickLike(long actId, long kid) {
        return delete(TABLE_NAME, "actid="+actId+" AND kid="+kid, null);
    }

    public synchronized int deleteQuickLike(long actId) {
        return delete(TABLE_NAME, "actid="+actId, null);
    }

    /**
     * Narrowest delete: a row is removed only if activity, like id and owner all match, while the
     * two overloads above match fewer columns and so can remove more rows.
     */
    public synchronized int deleteQuickLike(long actId,long kid,long owner) {
        return delete(TABLE_NAME, "actid="+actId+" AND kid="+kid+" AND owner=" + owner, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
    /**
     * Unwraps every stored like with the same skipping and null-when-empty rule as
     * queryQuicks(long).
     */
    public List<QuickLike> queryQuicks() {
        synchronized(this) {
            List<ActiListItem.QuickLikeEx> quicks = queryList(TABLE_NAME, null,
                    null, null, null, ActiListItem.QuickLikeEx.class);
            List<QuickLike> retQuicks = null;
            if (quicks != null) {
                for (int i = 0; i < quicks.size(); i++) {
                    ActiListItem.QuickLikeEx quickLikeEx = quicks.get(i);
                    if (quickLikeEx!= null && quickLikeEx.getQuickLike()!= null) {
                        if (retQuicks == null) {
                            retQuicks = new ArrayList<>();
                        }
                        retQuicks.add(quickLikeEx.getQuickLike());
                    }
                }
            }
            return retQuicks;
        }
    }

}
