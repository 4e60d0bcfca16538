/*
 * Caches one list of top news in the SQLite table top_news, following the same pattern as
 * NewsManager but without column keys or images. insertNews appends rows, getNewsList reads all of
 * them back, deleteNews empties the table, and the per-id methods update or read the up, down and
 * read counts. Each method locks on the DatabaseHelper singleton, opens the writable database and
 * closes it before releasing the lock, so these calls never overlap across threads.
 */
package com.caldanor.dangzheng.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

public class TopNewsManager {
		
	/**
	 * column_id is written as an empty string instead of being left out; getNewsList reads it back
	 * but never filters on it. Failed inserts return -1 and are ignored.
	 */
	public void insertNews(List<News> newsList) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			for(News news : newsList) {
				ContentValues newsValues = new ContentValues();
				newsValues.put("column_id", "");
				newsValues.put("id", news.getId());
				newsValues.put("title", news.getTitle());
				newsValues.put("image_url", news.getImageUrl());
				newsValues.put("type", news.getType());
				newsValues.put("up_count", news.getUpCount());
				newsValues.put("down_count", news.getDownCount());
				newsValues.put("read_count", news.getReadCount());
				newsValues.put("url", news.getUrl());
				newsValues.put("description", news.getDescription());
				// Only the fields put above are stored, so the tag, tag id, display type and
				// images of each News are lost in the round trip.
				db.insert("top_news", null, newsValues);
			}
			db.close();
		}
	}
	
	/**
	 * Reads every row in the table with no ordering clause; it returns an empty list when the
	 * table is empty.
	 */
	public List<News> getNewsList() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		List<News> newsList = new ArrayList<News>();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// Null selection arguments select all columns and all rows.
			Cursor cursor = db.query("top_news", null, null, null, null, null, null);
			while(cursor.moveToNext()) {
				News news = new News();
				news.setColumnId(cursor.getString(cursor.getColumnIndex("column_id")));
				news.setId(cursor.getString(cursor.getColumnIndex("id")));
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
				news.setType(cursor.getString(cursor.getColumnIndex("type")));
				news.setUpCount(cursor.getString(cursor.getColumnIndex("up_count")));
				news.setDownCount(cursor.getString(cursor.getColumnIndex("down_count")));
				news.setReadCount(cursor.getString(cursor.getColumnIndex("read_count")));
				news.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				news.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				newsList.add(news);
			}
			cursor.close();
			db.close();
		}
		return newsList;
	}
	
	/**
	 * A null where clause deletes every row, so this is how the cached list is replaced before a
	 * fresh insertNews.
	 */
	public void deleteNews() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete("top_news", null, null);
			db.close();
		}
	}
	
	/**
	 * Touches only up_count, on every row with this id, leaving the other counts unchanged.
	 */
	public void updateUpCount(News news) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("up_count", news.getUpCount());
			db.update("top_news", values, "id = ?", new String[]{String.valueOf(news.getId())});
			db.close();
		}
	}
	
	/**
	 * Touches only down_count, on every row with this id.
	 */
	public void updateDownCount(News news) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("down_count", news.getDownCount());
			db.update("top_news", values, "id = ?", new String[]{String.valueOf(news.getId())});
			db.close();
		}
	}
	
	/**
	 * Touches only read_count, on every row with this id.
	 */
	public void updateReadCount(News news) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("read_count", news.getReadCount());
			db.update("top_news", values, "id = ?", new String[]{String.valueOf(news.getId())});
			db.close();
		}
	}
	
	/**
	 * Returns up_count from the first top_news row with this id, or null when none matches.
	 */
	public String getUpCountById(String id) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String upCount = null;
			Cursor cursor = db.rawQuery("select up_count from top_news where id= ?", new String[]{String.valueOf(id)});
			if(cursor.moveToNext()){
				upCount = cursor.getString(0);
			}
			cursor.close();
			db.close();
			return upCount;
		}
	}
	
	/**
	 * Returns down_count from the first top_news row with this id, or null when none matches.
	 */
	public String getDownCountById(String id) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String downCount = null;
			Cursor cursor = db.rawQuery("select down_count from top_news where id= ?", new String[]{String.valueOf(id)});
			if(cursor.moveToNext()){
				downCount = cursor.getString(0);
			}
			cursor.close();
			db.close();
			return downCount;
		}
	}

}
