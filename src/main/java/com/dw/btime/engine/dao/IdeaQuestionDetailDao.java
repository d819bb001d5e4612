/*
 * Caches Question objects in a SQLite table as JSON text, with qid and uid copied into their own
 * columns so rows can be found by question or by user. Instance() hands out one shared object.
 * objectToContentValues defines how a Question maps to a row for the BaseDao insert and update
 * helpers. Any change of database version drops and recreates the table, so cached questions do
 * not survive an upgrade.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.idea.Question;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class IdeaQuestionDetailDao extends BaseDao{
	public static final String TABLE_NAME = "IdeaQuestionDetail";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT, qid LONG, uid LONG)";
	
	private static IdeaQuestionDetailDao instance;
	
	/**
	 * Created lazily on the first call; later calls return the same object.
	 */
	public static IdeaQuestionDetailDao Instance(){
		if(instance == null){
			instance = new IdeaQuestionDetailDao();
		}
		return instance;
	}
	
	private IdeaQuestionDetailDao() {
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version difference, up or down, discards all stored questions.
		if (oldVersion != newVersion) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}
	@Override
	protected void objectToContentValues(Object obj, ContentValues values) {
		try{
			String data = GsonUtil.createGson().toJson(obj);
			Question tmp = ((Question)obj);
			// A null qid or uid is stored as 0, so such rows only match a lookup for 0.
			long qid = tmp.getQid() == null ? 0 : tmp.getQid();
			long uid = tmp.getUid() == null ? 0 : tmp.getUid();
			values.put("qid", qid);
			values.put("uid", uid);
			values.put("data", data);			
		}catch (Exception e) {
			// Failures, such as obj not being a Question, are only printed, and values may then be
			// left partly filled.
			e.printStackTrace();
		}
	}
	
	public synchronized int insertQuestion(Question obj){
		return insertObj(TABLE_NAME, obj);
	}
	public synchronized int insertQuestionList(List<Question> objList){
		return insertList(TABLE_NAME, objList);
	}
	
	public Question queryQuestion(long qid){
		return (Question) query(TABLE_NAME, "qid="+qid, null, null, Question.class);
	}
	
	public List<Question>queryQuestionByUid(long uid){
		return queryList(TABLE_NAME, "uid="+uid, null, null, null, Question.class);
	}
	
	public synchronized int updateQuestion(Question obj){
		// Returns -1 without touching the table when there is no object or no qid to match on.
		if(obj!=null&&obj.getQid()!=null){
			return update(TABLE_NAME, "qid="+obj.getQid(), null, obj);
		}
		return -1;
	}
	
	public synchronized int deleteAll(){
		return deleteAll(TABLE_NAME);
	}

}
