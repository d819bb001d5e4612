/*
 * Caches community User objects as JSON in one table, with the uid copied into its own column for
 * lookups. Instance() hands out a single shared object. Rows are written through the BaseDao
 * insert and update helpers using objectToContentValues and are read back by uid. Any database
 * version change drops and recreates the table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.community.User;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class IdeaUserDao extends BaseDao{
	public static final String TABLE_NAME = "IdeaUser";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT, uid LONG)";
	
	private static IdeaUserDao instance;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static IdeaUserDao Instance(){
		if(instance == null){
			instance = new IdeaUserDao();
		}
		return instance;
	}
	
	private IdeaUserDao() {
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}
	@Override
	protected void objectToContentValues(Object obj, ContentValues values) {
		try{
			String data = GsonUtil.createGson().toJson(obj);
			User tmp = ((User)obj);
			// A null user or a null uid gives uid 0.
			long uid = tmp == null || tmp.getUid() == null ? 0 : tmp.getUid();
			values.put("uid", uid);
			values.put("data", data);
		}catch (Exception e) {
			// Exceptions are only printed, so the row may be left without some values.
			e.printStackTrace();
		}
	}
	
	public synchronized int insertUser(User obj){
		return insertObj(TABLE_NAME, obj);
	}
	
	public synchronized int insertUserList(List<User> objList){
		return insertList(TABLE_NAME, objList);
	}
	
	public synchronized int updateUser(User obj){
		// Returns -1 without writing when the user has no uid.
		if(obj.getUid()!=null){
			return update(TABLE_NAME, "uid="+obj.getUid(), null, obj);
		}
		return -1;
	}
	
	public User queryUser(long uid){
		return (User) query(TABLE_NAME, "uid="+uid, null, null, User.class);
	}
	
	public synchronized int deleteAll(){
		return deleteAll(TABLE_NAME);
	}
}
