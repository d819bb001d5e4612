/*
 * Keeps a list of IntlPhoneCode entries as JSON rows with no other columns, so the table can only
 * be read, appended to or cleared as a whole. Instance() shares a single object, and any change of
 * database version drops and recreates the table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.commons.IntlPhoneCode;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class IntelCodeDao extends BaseDao{
	public static final String TABLE_NAME = "TbIntelCode";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT )";
	
	private static IntelCodeDao instance;
	
	public static IntelCodeDao Instance(){
		if(instance == null){
			instance = new IntelCodeDao();
		}
		return instance;
	}

	private IntelCodeDao(){
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion!=newVersion){
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	protected void objectToContentValues(Object obj, ContentValues values) {
		try{
			String data = GsonUtil.createGson().toJson(obj);
			// Only the JSON is stored, so there is no key column for looking up a single code.
			values.put("data", data);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized List<IntlPhoneCode> queryList(){
		return queryList(TABLE_NAME, null, null, null, null, IntlPhoneCode.class);
	}
	
	/**
	 * Appends rows; existing codes are not removed here, so clearing the old list is a separate
	 * deleteAll call.
	 */
	public synchronized int insertList(List<IntlPhoneCode> codes){
		return insertList(TABLE_NAME, codes);
	}

	public synchronized void deleteAll(){
		deleteAll(TABLE_NAME);
	}

}
