/*
 * Caches theme news items and their images in two SQLite tables, theme_news and theme_news_image,
 * and every row carries the caller's column_id and theme_id. insertThemeNews writes both tables,
 * getNewsListByThemeId rebuilds News objects with their image lists from them, and
 * deleteNewsByThemeId clears both for one theme. The remaining methods read or overwrite the up,
 * down and read counts, or test for existence, by id alone, so they reach that item's rows in
 * every theme. Every method locks the shared DatabaseHelper instance, opens the database, and
 * closes it before the lock is released.
 */
package com.caldanor.dangzheng.theme;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsImage;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

public class ThemeNewsManager {
	
	/**
	 * Writes one theme_news row per item, then one theme_news_image row per image of that item,
	 * under the given column_id and theme_id. An empty list writes nothing but still opens and
	 * closes the database. news.getImages() must not be null, as the for-each loop would throw.
	 * The values returned by insert are not checked, so a row that fails to insert is skipped
	 * without notice.
	 */
	public void insertThemeNews(List<News> list, String column_id,String theme_id){
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			for(News news : list){
				ContentValues newsValues = new ContentValues();
				newsValues.put("column_id", column_id);
				newsValues.put("id", news.getId());
				newsValues.put("theme_id", theme_id);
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
				database.insert("theme_news", null, newsValues);
				
				for(NewsImage newsImage : news.getImages()){
					ContentValues imageValues = new ContentValues();
					imageValues.put("column_id", column_id);
					imageValues.put("news_id", news.getId());
					imageValues.put("theme_id", theme_id);
					imageValues.put("image_url", newsImage.getImageUrl());
					imageValues.put("description", newsImage.getDescription());
					imageValues.put("image_order", newsImage.getOrder());
					database.insert("theme_news_image", null, imageValues);
				}
			}
			database.close();
		}
	}
	
	/**
	 * Returns the cached items of one theme in the order SQLite yields rows, each with its images
	 * attached; an unknown theme_id gives an empty list, never null. Each news row triggers a
	 * second query on theme_news_image, so ten items cost eleven queries. Every column, the counts
	 * included, is read back as a string.
	 */
	public List<News> getNewsListByThemeId(String theme_id){
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		List<News> list = new ArrayList<News>();
		synchronized (databaseHelper) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			Cursor cursor = database.query("theme_news", null, "theme_id=?", new String[]{theme_id},
					null, null, null);
			while(cursor.moveToNext()){
				News news = new News();
				news.setColumnId(cursor.getString(cursor.getColumnIndex("column_id")));
				news.setId(cursor.getString(cursor.getColumnIndex("id")));
				news.setThemeId(cursor.getString(cursor.getColumnIndex("theme_id")));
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
				
				// The list is attached before it is filled, so images added below are already on
				// news.
				ArrayList<NewsImage> newsImages = new ArrayList<NewsImage>();
				news.setImages(newsImages);
				
				// Images are matched by news_id and theme_id and returned in the order SQLite gives;
				// image_order is read back but not used for sorting.
				Cursor cursorImage = database.query("theme_news_image", null, "news_id=? and theme_id=?", new String[]{news.getId(), theme_id},
						null, null, null);
				while(cursorImage.moveToNext()){
					NewsImage newsImage = new NewsImage();
					newsImage.setNewsId(cursorImage.getString(cursorImage.getColumnIndex("news_id")));
					newsImage.setImageUrl(cursorImage.getString(cursorImage.getColumnIndex("image_url")));
					newsImage.setDescription(cursorImage.getString(cursorImage.getColumnIndex("description")));
					newsImage.setOrder(cursorImage.getString(cursorImage.getColumnIndex("image_order")));
					newsImages.add(newsImage);
				}
				// The image cursor is closed for each item before the next news row is read, so
				// only one image cursor is open at a time.
				list.add(news);
				cursorImage.close();
			}
			// Both cursors are closed before the database, so none is left open on a closed
			// handle.
			cursor.close();
			database.close();
		}
		return list;
	}
	
	/**
	 * Removes every item row and every image row stored under theme_id; rows of other themes stay,
	 * even if they share a news id.
	 */
	public void deleteNewsByThemeId(String theme_id){
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			database.delete("theme_news", "theme_id=?", new String[]{theme_id});
			database.delete("theme_news_image", "theme_id=?", new String[]{theme_id});
			database.close();
		}
		
	}
	/**
	 *  顶或赞，但应本地数据库操作
	 */
	public void updateUpOrDownCount(News news) {
		// Overwrites only up_count and down_count. The where clause has no theme_id, so every
		// theme's copy of this item is updated, and nothing is added when no row matches.
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("up_count", news.getUpCount());
			values.put("down_count", news.getDownCount());
			database.update("theme_news", values, "id = ?", new String[]{ String.valueOf(news.getId()) });
			database.close();
		}
	}
	/**
	 * 查询主题新闻的顶数
	 */
	public String getUpCountById(String id) {
		// Returns up_count of the first row with this id, or null when none matches; if the id is
		// cached under several themes, which row comes first is up to SQLite.
		String up_count = null;
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select up_count from theme_news where id= ?", new String[]{String.valueOf(id)});
			if (cursor.moveToNext()) {
				up_count = cursor.getString(0);
			}
			cursor.close();
			database.close();
		}
		return up_count;
	}
	/**
	 * 查询主题新闻的赞数
	 */
	public String getDownCountById(String id) {
		// Same lookup as getUpCountById, for down_count; null when no row has this id.
		String down_count = null;
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select down_count from theme_news where id= ?", new String[]{String.valueOf(id)});
			if (cursor.moveToNext()) {
				down_count = cursor.getString(0);
			}
			cursor.close();
			database.close();
		}
		return down_count;
	}
	/**
	 * 查询主题新闻的浏览数
	 */
	public String getReadCountById(String id) {
		// Same lookup as getUpCountById, for read_count; null when no row has this id.
		String read_count = null;
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select read_count from theme_news where id= ?", new String[]{String.valueOf(id)});
			if (cursor.moveToNext()) {
				read_count = cursor.getString(0);
			}
			cursor.close();
			database.close();
		}
		return read_count;
	}
	/**
	 * 更新浏览数
	 */
	public void updateReadCount(News news) {
		// Overwrites read_count on every theme_news row with this id, across all themes.
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("read_count", news.getReadCount());
			database.update("theme_news", values, "id = ?", new String[]{ String.valueOf(news.getId()) });
			database.close();
		}
	}
	/**
	 * Reports whether any theme_news row, in any theme, has this id. count(*) yields one row, so a
	 * count of 0 gives false and 1 or more, such as 2 copies under two themes, gives true.
	 */
	public boolean getNewsCountById(String id) {
		Boolean is_exist = false;
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select count(*) from theme_news where id= ?", new String[]{String.valueOf(id)});
			if (cursor.moveToNext()) {
				Integer num = cursor.getInt(0);
				if(num < 1){
					is_exist = false;
				}else{
					is_exist = true;
				}
			}
			cursor.close();
			database.close();
		}
		return is_exist;
	}
}
