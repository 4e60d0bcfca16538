/*
 * Reads and writes the menu and column tables of the app's SQLite database through the shared
 * DatabaseHelper. Every method locks the helper instance, opens the database, runs its query or
 * writes, and closes the database before unlocking. Menu items live in menu_item, with their
 * display order in menu_item_sort; getMenuItems joins the two, so an item without a sort row is
 * not returned. Home-page columns live in home_column and are returned only if their id also
 * exists in column.
 */
package com.caldanor.dangzheng.home;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

public class MenuManager {
	/**
	 * Returns the children of parentId from column in query order, or an empty list when none
	 * match.
	 */
	public List<Column> getColumns(String parentId){
		DatabaseHelper dbHelper=DatabaseHelper.getInstance();
		List<Column> columns=new ArrayList<Column>();
		
// Locking the helper serializes this method with the others, since each one closes the database
// when done.
synchronized (dbHelper) {
			
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			Cursor cursor=null;
			cursor=db.query("column", null, "parent_id=?", new String[]{parentId} , null, null, null);
			while(cursor.moveToNext()){
				Column column=new Column();
				column.setId(cursor.getString(cursor.getColumnIndex("id")));
				column.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				column.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));

				column.setType(cursor.getString(cursor.getColumnIndex("type")));
				column.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				columns.add(column);
			}			
			cursor.close();
			db.close();
					
		}
	return columns;
}
	/**
	 * 首页显示的栏目
	 * */
	public synchronized List<Column> getHomeColumns(){
		
		DatabaseHelper dbHelper=DatabaseHelper.getInstance();
		List<Column> columns=new ArrayList<Column>();
	synchronized (dbHelper) {
				
				SQLiteDatabase db=dbHelper.getWritableDatabase();
				Cursor cursor=null;
				// Keeps only home columns whose id is still present in column, ordered by their
				// sort value.
				cursor=db.rawQuery("select * from home_column h where h.id in (select c.id from column c) order by h.sort", null);
				
				while(cursor.moveToNext()){
					Column column=new Column();
					column.setId(cursor.getString(cursor.getColumnIndex("id")));
					column.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					column.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
					column.setType(cursor.getString(cursor.getColumnIndex("type")));
					column.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					columns.add(column);
				}			
				cursor.close();
				db.close();
						
			}
		return columns;
	}
/**
 * Returns items ordered by menu_item_sort.sort; LRHomeActivity treats an empty result as no stored
 * menu data yet.
 */
public List<MenuItem> getMenuItems(){
	DatabaseHelper dbHelper=DatabaseHelper.getInstance();
	List<MenuItem> items=new ArrayList<MenuItem>();
	
synchronized (dbHelper) {
			
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			Cursor cursor=null;
			cursor=db.rawQuery("select mi.* from menu_item mi,menu_item_sort mis where mi.id = mis.menu_item_id order by mis.sort", null);
			while(cursor.moveToNext()){
				MenuItem mi=new MenuItem();
				mi.setId(cursor.getString(cursor.getColumnIndex("id")));
				mi.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				mi.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
				mi.setType(cursor.getString(cursor.getColumnIndex("type")));
				items.add(mi);
			}			
			cursor.close();
			db.close();
					
		}
	return items;
} 
	/**
	 * After this, getHomeColumns returns nothing, because it filters on ids in column.
	 */
	public void deleteAllColumn(){
		DatabaseHelper dbHelper=DatabaseHelper.getInstance();
		synchronized (dbHelper) {
			
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			db.delete("column", null, null);
			db.close();
		}

		
	}
	public void deleteHomeColumn(){
		DatabaseHelper dbHelper=DatabaseHelper.getInstance();
		
synchronized (dbHelper) {
			
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			db.delete("home_column", null, null);
			db.close();
		}
	}
	/**
	 * Ids already in home_column are skipped and don't advance index, so new rows get consecutive
	 * sort values from 0 under parent_id "homepage". Example: with A already stored, inserting [A,
	 * B, C] gives B sort 0 and C sort 1.
	 */
	public void insertHomeColumns(List<Column> columns){
		DatabaseHelper dbHelper=DatabaseHelper.getInstance();
		
		synchronized (dbHelper) {
				SQLiteDatabase db=dbHelper.getWritableDatabase();
				int index=0;
				for(Column column:columns){
					Cursor cursor=db.query("home_column", null, "id=?", new String[]{column.getId()}, null, null, null);
					if(!cursor.moveToNext()){
						ContentValues cv=new ContentValues();
						cv.put("parent_id", "homepage");
						cv.put("id", column.getId());
						cv.put("title", column.getTitle());
						cv.put("url", column.getUrl());
						cv.put("type",column.getType());
						cv.put("sort", index++);
						db.insert("home_column", null, cv);
					}
					cursor.close();
							
				}
				db.close();
			}
		
		
	}
	/**
	 * Inserts every column as given, with no check for ids already stored.
	 */
	public void insertColumns(List<Column> columns) {
	
	DatabaseHelper dbHelper=DatabaseHelper.getInstance();
	
	synchronized (dbHelper) {
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			for(Column column:columns){
				ContentValues cv=new ContentValues();
				cv.put("parent_id", column.getParentId());
				cv.put("id", column.getId());
				cv.put("title", column.getTitle());
				cv.put("url", column.getUrl());
				cv.put("type",column.getType());
				db.insert("column", null, cv);
			}
			
			db.close();
		}
	}
	
	/**
	 * Writes each item, then adds a sort row only if the item has none. index counts every item,
	 * so a new sort value equals the item's list position, and an existing sort row keeps its old
	 * value.
	 */
	public void insertMenuItems(List<MenuItem> items) {
		DatabaseHelper dbHelper=DatabaseHelper.getInstance();
		
		synchronized (dbHelper) {
				SQLiteDatabase db=dbHelper.getWritableDatabase();
				int index=0;
				for(MenuItem item:items){
					ContentValues cv=new ContentValues();
					cv.put("id", item.getId());
					cv.put("title", item.getTitle());
					cv.put("image_url", item.getImageUrl());
					cv.put("type",item.getType());
					db.insert("menu_item", null, cv);
					Cursor cursor=null;
					cursor=db.query("menu_item_sort", null, "menu_item_id=?", new String[]{item.getId()},null, null, null);
					if(!cursor.moveToNext()){
						ContentValues sort=new ContentValues();
						sort.put("menu_item_id", item.getId());
						sort.put("sort", index);
						db.insert("menu_item_sort", null, sort);
						
					}
					cursor.close();
					index++;
				}
				
				db.close();
			}
	}
	/**
	 * Writes sort rows at list positions 0, 1, 2 and so on without looking at existing rows, so a
	 * full reorder needs deleteMenuItemSort first.
	 */
	public void insertMenuItemSort(List<MenuItem> items){
		DatabaseHelper dbHelper=DatabaseHelper.getInstance();
		
		synchronized (dbHelper) {
				SQLiteDatabase db=dbHelper.getWritableDatabase();
				int index=0;
				for(MenuItem item:items){
					ContentValues cv=new ContentValues();
					cv.put("menu_item_id", item.getId());
					cv.put("sort",index);
					db.insert("menu_item_sort", null, cv);
					index++;
					
				}
				
				db.close();
			}
	}
	/**
	 * Clearing this table hides every item from getMenuItems until sort rows are written again,
	 * because that query joins on it.
	 */
	public void deleteMenuItemSort(){
		DatabaseHelper dbHelper=DatabaseHelper.getInstance();
		
		synchronized (dbHelper) {
			
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			db.delete("menu_item_sort", null, null);
			db.close();
		}

	}
	public void deleteAllMenuItems(){
		DatabaseHelper dbHelper=DatabaseHelper.getInstance();
		synchronized (dbHelper) {
			
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			db.delete("menu_item", null, null);
			db.close();
		}

		
	}

}
