/*
 * Keeps the quick-search menu entries in the local "area_map" table, reached through the shared
 * DatabaseHelper instance. Each method locks on that helper, opens the writable database, does its
 * work and closes the database before leaving the lock, so calls from different threads take
 * turns. MapFragment refreshes the table by calling deleteAllColumn and then insertColumns, and
 * reads it back with getAreaMenuItem.
 */
package com.caldanor.dangzheng.map;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;
import org.caldanor.android.util.LogUtil;

public class AreaMenuManager {

	private final String TAG = "AreaMenuManager";
	
	public AreaMenuManager() {
	}
	
	/**
	 * Builds a new list on each call, so the result is empty rather than null when the table has
	 * no rows.
	 */
	public List<AreaMenuItem> getAreaMenuItem() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		List<AreaMenuItem> items = new ArrayList<AreaMenuItem>();
		synchronized(databaseHelper){
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			// A null column array selects every column, so the getColumnIndex lookups below can
			// find code, name, imgUrl and area_order; rows come back ordered by area_order.
			Cursor cursor = database.query("area_map", null,
					null, null, null, null, "area_order");
			while(cursor.moveToNext()) {
				AreaMenuItem item = new AreaMenuItem();
				item.setCode(cursor.getString(cursor.getColumnIndex("code")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setImg_url(cursor.getString(cursor.getColumnIndex("imgUrl")));
				item.setOrder(cursor.getString(cursor.getColumnIndex("area_order")));
				items.add(item);
			}
			// The cursor is closed before the database it reads from, and both happen inside the
			// lock.
			cursor.close();
			database.close();
		}
		return items;
	}
	
	public void deleteAllColumn() {
		LogUtil.d(TAG, "删除表");
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized(databaseHelper){
			SQLiteDatabase database= databaseHelper.getWritableDatabase();
			// A null where clause removes every row in the table.
			database.delete("area_map", null, null);
			database.close();
		}
	}
	
	public void insertColumns(List<AreaMenuItem> items) {
		LogUtil.d(TAG, "添加数据");
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized(databaseHelper){
			SQLiteDatabase database= databaseHelper.getWritableDatabase();
			// Each row is inserted on its own with no surrounding transaction, so a failed insert
			// does not stop the ones after it.
			for(AreaMenuItem item : items) {
				ContentValues values = new ContentValues();
				values.put("code", item.getCode());
				values.put("name", item.getName());
				values.put("area_order", item.getOrder());
				values.put("imgUrl", item.getImg_url());
				database.insert("area_map", null, values);
			}
			database.close();
		}
	}
	
	
}
