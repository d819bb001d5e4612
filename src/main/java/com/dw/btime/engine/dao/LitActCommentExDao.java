/*
 * Stores LitCommentEx wrappers as JSON, with the inner Comment's id, activity id and creation time
 * copied into columns for filtering and ordering. Callers can read either the wrappers or only the
 * unwrapped Comment objects for one activity, oldest first. Deletes work by activity, by activity
 * and comment id, or on the whole table. Tables from database version 55 or later are kept on
 * upgrade, and older ones are dropped and recreated.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.litclass.ex.LitCommentEx;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LitActCommentExDao extends BaseDao{
	public static final String TABLE_NAME = "TbLitActCommentEx";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid Long, actid Long, createtime Long, data TEXT )";
	
	private static LitActCommentExDao instance;
	
	/**
	 * Lazily created on the first call, then reused.
	 */
	public static LitActCommentExDao Instance(){
		if(instance == null){
			instance = new LitActCommentExDao();
		}
		return instance;
	}
	private LitActCommentExDao(){}
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
		// Example: oldVersion 60 is mapped to 71 and the table survives, while oldVersion 50 stays
		// 50 and the table is rebuilt.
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
			// The JSON holds the whole wrapper, but the indexed columns come from its Comment; a
			// null Comment throws here, and the exception is only printed after data has been set.
			Comment tmp = ((LitCommentEx)obj).getComment();
			if(tmp.getId() != null)
				values.put("cid", tmp.getId());
			else values.put("cid", 0);
			
			if(tmp.getActid() != null)
				values.put("actid", tmp.getActid());
			else values.put("actid", 0);
			// A missing date is stored as 0, which sorts before every real time in the createtime
			// asc queries.
			Date date = tmp.getCreateTime();
			if(date == null)
				values.put("createtime", 0);
			else
				values.put("createtime", date.getTime());
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized int insertComment(LitCommentEx obj){
		return insertObj(TABLE_NAME, obj);
	}
	
	public synchronized int insertComments(List<LitCommentEx> objList){
		return insertList(TABLE_NAME, objList);
	}
	
	public List<Comment> queryComments(long actid) {
	    // Locks on this instance, the same monitor that the synchronized methods use.
	    synchronized (this) {
            List<Comment> comments = null;
            List<LitCommentEx> list = queryList(TABLE_NAME, "actid=" + actid, null,"createtime asc", null, LitCommentEx.class);
            if(list != null){
                for(int i=0; i<list.size(); i++){
                    LitCommentEx ex = list.get(i);
                    if(ex != null && ex.getComment() != null){
                        // Returns null, not an empty list, when no row yields a Comment, so
                        // callers must check for null.
                        if(comments == null){
                            comments = new ArrayList<Comment>();
                        }
                        comments.add(ex.getComment());
                    }
                }
            }
            return comments;
        }
	}
	
	public synchronized List<LitCommentEx> queryCommentExs(long actid){
		return queryList(TABLE_NAME, "actid=" + actid, null,"createtime asc", null, LitCommentEx.class);
	}
	
	public synchronized List<LitCommentEx> queryAllComments(){
		return queryList(TABLE_NAME, null, null, "createtime asc", null, LitCommentEx.class);
	}
	
	public synchronized int deleteComment(long actid, long cid){
		// Removes only the comment with this id under this activity.
		String where = "actid=" + actid + " AND cid=" + cid;
		return delete(TABLE_NAME, where, null);
	}
	
	public synchronized int deleteComment(long actid){
		String where = "actid=" + actid;
		return delete(TABLE_NAME, where, null);
	}
	
	public synchronized void deleteAll(){
		deleteAll(TABLE_NAME);
	}
}
