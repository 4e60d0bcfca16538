/*
 * Caches news items and their images in the local SQLite tables news and news_image, tagged with a
 * column id, and reads, updates and deletes them. Every method gets the shared DatabaseHelper
 * singleton, synchronizes on it, opens the writable database, does its work and closes the
 * database before leaving the lock, so these methods run one at a time across threads. insertNews
 * writes a news row plus one news_image row per image. getNewsListByColumnId rebuilds the same
 * objects, and deleteNewsByColumnId clears both tables for a column. The count readers and
 * updaters address rows by news id alone, whatever their column.
 */
package com.caldanor.dangzheng.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

public class NewsManager {
	
	/**
	 * Each News becomes one news row carrying columnId, followed by one news_image row per image.
	 * Rows are added with plain insert, whose -1 failure result is ignored, so the loop goes on to
	 * the next item.
	 */
	public void insertNews(List<News> newsList, String columnId) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			for(News news : newsList) {
				ContentValues newsValues = new ContentValues();
				newsValues.put("column_id", columnId);
				newsValues.put("id", news.getId());
				newsValues.put("title", news.getTitle());
				newsValues.put("image_url", news.getImageUrl());
				newsValues.put("type", news.getType());
				newsValues.put("up_count", news.getUpCount());
				newsValues.put("down_count", news.getDownCount());
				newsValues.put("read_count", news.getReadCount());
				newsValues.put("url", news.getUrl());
				newsValues.put("description", news.getDescription());
				newsValues.put("tag", news.getTag());
				newsValues.put("tag_id", news.getTagId());
				newsValues.put("display_type", news.getDisplayType());
				db.insert("news", null, newsValues);
				// getImages() must not be null here; an empty list simply writes no image rows.
				for(NewsImage newsImage : news.getImages()) {
					ContentValues imageValues = new ContentValues();
					imageValues.put("column_id", columnId);
					imageValues.put("news_id", news.getId());
					imageValues.put("image_url", newsImage.getImageUrl());
					imageValues.put("description", newsImage.getDescription());
					// The order is stored as given and read back as a string by
					// getNewsListByColumnId.
					imageValues.put("image_order", newsImage.getOrder());
					db.insert("news_image", null, imageValues);
				}
			}
			db.close();
		}
	}
	
	/**
	 * Returns an empty list when no row has this column id. Each news row found triggers one more
	 * query for its images, so n items cost n + 1 queries; with no ORDER BY, rows come back in
	 * whatever order SQLite yields.
	 */
	public List<News> getNewsListByColumnId(String id) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		List<News> newsList = new ArrayList<News>();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor cursor = db.query("news", null, "column_id=?", new String[]{id}, null, null, null);
			while(cursor.moveToNext()) {
				News news = new News();
				// Every column, counts included, is read with getString, so counts come back as
				// text.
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
				news.setTag(cursor.getString(cursor.getColumnIndex("tag")));
				news.setTagId(cursor.getString(cursor.getColumnIndex("tag_id")));
				news.setDisplayType(cursor.getString(cursor.getColumnIndex("display_type")));
				ArrayList<NewsImage> newsImages = new ArrayList<NewsImage>();
				// The list is attached before it is filled, so the images added below show up on
				// this News.
				news.setImages(newsImages);
				// Images are matched by news_id and column_id, so a news id stored under several
				// columns gets only the images stored with this column.
				Cursor cursorImage = db.query("news_image", null, "news_id=? and column_id=?", new String[]{news.getId(), id}, null, null, null);
				while(cursorImage.moveToNext()) {
					NewsImage newsImage = new NewsImage();
					newsImage.setNewsId(cursorImage.getString(cursorImage.getColumnIndex("news_id")));
					newsImage.setImageUrl(cursorImage.getString(cursorImage.getColumnIndex("image_url")));
					newsImage.setDescription(cursorImage.getString(cursorImage.getColumnIndex("description")));
					newsImage.setOrder(cursorImage.getString(cursorImage.getColumnIndex("image_order")));
					newsImages.add(newsImage);
				}
				newsList.add(news);
				// The image cursor is closed per item so the outer loop does not pile up open
				// cursors.
				cursorImage.close();
			}
			cursor.close();
			db.close();
		}
		return newsList;
	}
	
	/**
	 * Both tables are cleared for the column so no orphan image rows stay behind for news rows
	 * that are gone.
	 */
	public void deleteNewsByColumnId(String id) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete("news", "column_id=?", new String[]{id});
			db.delete("news_image", "column_id=?", new String[]{id});
			db.close();
		}
	}
	
	/**
	 * Writes both counts to every news row with this id, in any column, so the same item cached
	 * under several columns stays in step.
	 */
	public void updateUpOrDownCount(News news) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("up_count", news.getUpCount());
			values.put("down_count", news.getDownCount());
			db.update("news", values, "id = ?", new String[]{String.valueOf(news.getId())});
			db.close();
		}
	}
	
	/**
	 * Returns up_count from the first row with this id, or null when no row matches.
	 */
	public String getUpCountById(String id) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String upCount = null;
			Cursor cursor = db.rawQuery("select up_count from news where id= ?", new String[]{String.valueOf(id)});
			if(cursor.moveToNext()){
				upCount = cursor.getString(0);
			}
			cursor.close();
			db.close();
			return upCount;
		}
	}
	
	/**
	 * Same lookup as getUpCountById but for down_count; null when the id is absent.
	 */
	public String getDownCountById(String id) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        synchronized (databaseHelper) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            String downCount = null;
            Cursor cursor = db.rawQuery("select down_count from news where id= ?", new String[]{String.valueOf(id)});
            if(cursor.moveToNext()){
                downCount = cursor.getString(0);
            }
            cursor.close();
            db.close();
            return downCount;
        }
    }
	
	/**
	 * Same lookup for read_count; null when the id is absent.
	 */
	public String getReadCountById(String id) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        synchronized (databaseHelper) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            String readCount = null;
            Cursor cursor = db.rawQuery("select read_count from news where id= ?", new String[]{String.valueOf(id)});
            if(cursor.moveToNext()){
                readCount = cursor.getString(0);
            }
            cursor.close();
            db.close();
            return readCount;
        }
    }
	
	/**
	 * Like updateUpOrDownCount, this updates every row with the id, whatever its column.
	 */
	public void updateReadCount(News news) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("read_count", news.getReadCount());
			db.update("news", values, "id = ?", new String[]{String.valueOf(news.getId())});
			db.close();
		}
	}
	
	/**
	 * Returns true when at least one news row in any column has this id. count(*) always yields a
	 * single row, so a missing id gives 0 and false.
	 */
	public boolean getNewsCountById(String id) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			boolean is_exist = false;
			Cursor cursor = db.rawQuery("select count(*) from news where id= ?", new String[]{String.valueOf(id)});
			if(cursor.moveToNext()){
				if(cursor.getInt(0) >= 1){
					is_exist = true;
				}
			}
			cursor.close();
			db.close();
			return is_exist;
		}
	}

}
