/*
 * Caches mall addresses as Gson JSON in the SQLite table TbMallAddress, with the address id copied
 * into the aid column for lookups. Inserts, updates, lookups and deletes by aid all go through
 * BaseDao helpers, each under the lock of the one shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.mall.MallAddress;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;

public class MallAddressDao extends BaseDao{
    private static MallAddressDao instance;

    public static MallAddressDao Instance(){
        if(instance == null){
            instance = new MallAddressDao();
        }
        return instance;
    }

    private MallAddressDao(){

    }

    public static final String TABLE_NAME = "TbMallAddress";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, aid LONG, data TEXT )";

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase,TABLE_NAME,TABLE_SCHEMA);
    }

    /**
     * Any version change drops the table and recreates it empty, so cached addresses never survive
     * an upgrade.
     */
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        if (oldVer != newVer) {
            dropTable(sqLiteDatabase, TABLE_NAME);
            onCreate(sqLiteDatabase);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            values.put("data", data);
            // A null id is stored as aid 0, so lookups, updates and deletes by a real id will not
            // reach such a row.
            MallAddress address=(MallAddress)obj;
            if(address.getId()!=null){
                values.put("aid",address.getId());
            }else{
                values.put("aid",0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertAddresses(ArrayList<MallAddress> address) {
        return insertList(TABLE_NAME, address);
    }

    public synchronized int insertAddress(MallAddress address) {
        return insertObj(TABLE_NAME, address);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized ArrayList<MallAddress> queryAddresses() {
        return queryList(TABLE_NAME, null,
                null, null, null, MallAddress.class);
    }

    public synchronized MallAddress queryAddress(long address) {
        return query(TABLE_NAME, "aid=" + address,
                null, null, MallAddress.class);
    }

    /**
     * Rewrites the rows whose aid equals this address's id with its current JSON and columns.
     */
    public synchronized int updateAddress(MallAddress address) {
        return update(TABLE_NAME, "aid=" + address.getId(),
                null, address);
    }

    /**
     * Removes every row stored under this aid; unlike the other write methods, it does not return
     * the count of deleted rows.
     */
    public synchronized void deleteAddress(long aid) {
        delete(TABLE_NAME, "aid=" + aid, null);
    }
}
