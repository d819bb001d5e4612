/*
 * Stores LitQuickLikeEx wrappers as JSON, with the inner QuickLike's id, activity id and owner
 * copied into the kid, actid and owner columns. Quick likes are read either as a list for one
 * activity or as one entry for an activity and owner. updateQuick matches rows on that same
 * activity and owner pair. Deletes narrow by activity and then optionally by like id and owner.
 * The table is kept on upgrade from version 55 or later and rebuilt for older versions.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.litclass.ex.LitQuickLikeEx;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class LitActQuickLikeExDao extends BaseDao{
	public static final String TABLE_NAME = "TbLitActQuickLikeEx";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, kid Long, actid Long, owner Long, data TEXT )";
	
	private static LitActQuickLikeExDao instance;
	
	/**
	 * Created on the first call and shared afterwards.
	 */
	public static LitActQuickLikeExDao Instance(){
		if(instance == null){
			instance = new LitActQuickLikeExDao();
		}
		return instance;
	}

	private LitActQuickLikeExDao() { }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
		// Example: oldVersion 55 becomes 71 and the table is kept, while oldVersion 54 causes a
		// drop and recreate.
		if(oldVersion >= 55)
			oldVersion = 71;
		if (oldVersion != 71) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	protected void objectToContentValues(Object obj, ContentValues values) {
		try{
			String data = GsonUtil.createGson().toJson(obj);
			values.put("data", data);
			// Indexed columns come from the inner QuickLike; if it is null the exception is
			// printed and only data is set.
			QuickLike tmp = ((LitQuickLikeEx)obj).getQuickLike();
			if(tmp.getId() != null)
				values.put("kid", tmp.getId());
			else values.put("kid", 0);
			
			if(tmp.getActid() != null)
				values.put("actid", tmp.getActid());
			else values.put("actid", 0);
			
			// A null id, activity id or owner is stored as 0.
			if(tmp.getOwner() != null)
				values.put("owner", tmp.getOwner());
			else  values.put("owner", 0);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized int insertQuick(LitQuickLikeEx obj) {
	    return insertObj(TABLE_NAME, obj);
	}
	
	public synchronized int updateQuick(LitQuickLikeEx obj) {
	    // The clause matches every row of this owner under this activity, the same pair that
	    // queryQuick uses; when obj or its QuickLike is null it stays empty and is passed to
	    // update as it is.
	    String where = "";
	    if (obj != null) {
            QuickLike qz = obj.getQuickLike();
            if (qz != null) {
                where = "actid=" + qz.getActid() + " AND owner=" + qz.getOwner();
            }
        }
	    return update(TABLE_NAME, where, null, obj);
	}
	
	public synchronized int insertQuickLikes(List<LitQuickLikeEx> objList){
		return insertList(TABLE_NAME, objList);
	}
	
	public List<QuickLike> queryQuicks(long actid){
	    // Same monitor as the synchronized methods.
	    synchronized (this) {
            List<QuickLike> quicks = null;
            List<LitQuickLikeEx> list = queryList(TABLE_NAME, "actid=" + actid, null,null, null, LitQuickLikeEx.class);
            if(list != null){
                for(int i=0; i<list.size(); i++){
                    LitQuickLikeEx ex = list.get(i);
                    if(ex != null && ex.getQuickLike() != null){
                        // Returns null, not an empty list, when no row yields a QuickLike.
                        if(quicks == null){
                            quicks = new ArrayList<QuickLike>();
                        }
                        quicks.add(ex.getQuickLike());
                    }
                }
            }
            return quicks;
        }
	}
	
	public synchronized QuickLike queryQuick(long actid, long owner) {
	    QuickLike quick = null;
	    // Matches on activity and owner; quick stays null when no wrapper comes back or the
	    // wrapper has no QuickLike.
	    LitQuickLikeEx ex = (LitQuickLikeEx) query(TABLE_NAME,"actid=" + actid + " AND owner=" + owner, null, null, LitQuickLikeEx.class);
	    if (ex != null && ex.getQuickLike() != null) {
	        quick = ex.getQuickLike();
	    }
	    return quick;
	}
	
	public synchronized List<LitQuickLikeEx> queryQuickLikeExs(long actid){
		return queryList(TABLE_NAME, "actid=" + actid, null,null, null, LitQuickLikeEx.class);
	}
	
	public synchronized List<LitQuickLikeEx> queryAllQuickLikes(){
		return queryList(TABLE_NAME, null, null, null, null, LitQuickLikeEx.class);
	}
	
	public synchronized int deleteQuickLike(long actid, long kid){
		String where = "actid="+actid+" AND kid="+kid;
		return delete(TABLE_NAME, where, null);
	}
	
	public synchronized int deleteQuickLike(long actid){
		String where = "actid="+actid;
		return delete(TABLE_NAME, where, null);
	}
	
	public synchronized int deleteQuickLike(long actid, long kid, long owner) {
	    // The narrowest delete, since activity, like id and owner must all match.
	    String where = "actid="+actid+" AND kid="+kid + " AND owner="+owner;
        return delete(TABLE_NAME, where, null);
	}
	
	public synchronized void deleteAll(){
		deleteAll(TABLE_NAME);
	}
}
