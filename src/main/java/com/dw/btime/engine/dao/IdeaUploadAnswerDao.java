/*
 * Stores Answer objects as JSON rows along with aid, qid and a local value, and reads answers
 * whose local value is above zero separately from the rest. For answers that IDeaMgr.isLocal
 * reports as local, the aid is tied to the table's own autoincrement id. afterInsertObj sets it
 * from the id it is given, afterDataFromCursor restores it from the id column on read, and
 * updateAnswer matches such answers on id. All other answers are matched on the aid column, and
 * Instance() hands out one shared object.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class IdeaUploadAnswerDao extends BaseDao{
	
	public static final String TABLE_NAME = "TbIdeaAnswer";
	
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, aid LONG, qid LONG,local INTEGER, data TEXT )";
	
	private static IdeaUploadAnswerDao instance;
	
	/**
	 * Lazily created on the first call, then reused.
	 */
	public static IdeaUploadAnswerDao Instance(){
		if(instance == null){
			instance = new IdeaUploadAnswerDao();
		}
		return instance;
	}

	private IdeaUploadAnswerDao(){
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all stored answers.
		if(oldVersion!=newVersion){
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	protected void afterDataFromCursor(Cursor c, Object obj) {
		Answer answer = (Answer) obj;
		if(IDeaMgr.isLocal(answer)){
			// Overwrites the aid from the JSON with the row's id, which keeps a local answer's aid
			// in step with the key that updateAnswer matches on.
			long aid = c.getInt(c.getColumnIndex("id"));
			answer.setAid(aid);
		}
	}

	@Override
	protected void objectToContentValues(Object obj, ContentValues values) {
		try{
			String data = GsonUtil.createGson().toJson(obj);
			values.put("data", data);
			Answer tmp = ((Answer)obj);
			// A null aid, qid or local is written as 0, and a null local therefore never matches
			// the "local>0" queries.
			if(tmp.getAid() != null)
				values.put("aid", tmp.getAid());
			else
				values.put("aid", 0);
			if(tmp.getQid() != null)
				values.put("qid", tmp.getQid());
			else values.put("qid", 0);
			
			if(tmp.getLocal() != null)
				values.put("local", tmp.getLocal());
			else values.put("local", 0);
			
		}catch (Exception e) {
			// Errors are printed and swallowed, so values may be left incomplete.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void afterInsertObj(Object obj, long id) {
		Answer answer = (Answer) obj;
		if(IDeaMgr.isLocal(answer)){
			// Gives a newly stored local answer an aid equal to id, so it can later be found and
			// updated by that value.
			answer.setAid(id);
		}
	}
	
	public synchronized int insertAnswer(Answer answer){
		return insertObj(TABLE_NAME, answer);
	}
	
	public synchronized int insertList(List<Answer> list){
		return insertList(TABLE_NAME, list);
	}
	
	public List<Answer> queryLocalAnswerList(){
		// Returns every row whose local column is above zero, whatever its question.
		return queryList(TABLE_NAME, "local>0", null, null, null, Answer.class);
	}
	
	public Answer queryAnswer(long aid){
		return (Answer) query(TABLE_NAME, "aid = " + aid, null, null, Answer.class);
	}
	
	public Answer queryAnswer(long qid, long aid){
		return (Answer) query(TABLE_NAME, "qid = " + qid + " and aid = " + aid, null, null, Answer.class);
	}
	
	
	public List<Answer>queryLocalAnswers(long qid){
		return queryList(TABLE_NAME, "qid = " + qid + " and local>0", null, null, null, Answer.class);
	}
	
	public List<Answer>queryAnswers(long qid){
		return queryList(TABLE_NAME, "qid = " + qid, null, null, null, Answer.class);
	}
	
	public synchronized int updateAnswer(Answer answer){
		String where = "";
		// Example: a local answer with aid 7 updates the row whose id is 7, while a non-local
		// answer with aid 7 updates rows whose aid column is 7.
		if(IDeaMgr.isLocal(answer)){
			where += "id = "+ answer.getAid();
		}else{
			where += "aid= "+answer.getAid();
		}
		return update(TABLE_NAME, where, null, answer);
	}
	
	public synchronized int delete(Answer answer){
		// Returns 0 and deletes nothing when the answer or its aid is null; matching uses the aid
		// column only.
		if(answer != null && answer.getAid() != null){
			return delete(TABLE_NAME, "aid=" + answer.getAid(), null);
		}
		return 0;
	}
	
	public synchronized int delete(long aid){
		return delete(TABLE_NAME, "aid=" + aid, null);
	}
	
	public int deleteAll(){
		return deleteAll(TABLE_NAME);
	}
	
	public synchronized int getLocalAnswerCount(){
		SQLiteDatabase db = getDB();
		// Returns 0 when no database is available or the query throws.
		if(db == null)
			return 0;
		Cursor cursor = null;
		try{
			String where = "local>?";
			String[] whereArgs = {String.valueOf(0)};
			// Counts rows through a cursor filtered on local>0 with a bound argument, and the
			// finally block closes the cursor on every path.
			cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
			return cursor == null ? 0 : cursor.getCount();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return 0;
	}

	public List<Answer> queryAllAnswers(){
		return queryList(TABLE_NAME, null, null, null, null, Answer.class);
	}
}
