package com.caldanor.dangzheng.theme;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsImage;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

/**
 * Stores theme news and their images in the local theme_news and theme_news_image tables. Every
 * method locks on the shared DatabaseHelper instance and closes the database before leaving the
 * lock.
 */
public class ThemeNewsManager {
	
	/**
	 * Writes one theme_news row per item and one theme_news_image row per image. Each image row
	 * carries the same column_id and theme_id so it can be found or deleted along with its parent.
	 * Rows are only added here; nothing is replaced or cleared first.
	 */
	public void insertThemeNews(List<News> list, String column_id,String theme_id){
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			for(News n : list){
				ContentValues cv = new ContentValues();
				cv.put("column_id", column_id);
				cv.put("id", n.getId());
				cv.put("theme_id", theme_id);
				cv.put("title", n.getTitle());
				cv.put("image_url", n.getImageUrl());
				cv.put("type", n.getType());
				cv.put("up_count", n.getUpCount());
				cv.put("down_count", n.getDownCount());
				cv.put("read_count", n.getReadCount());
				cv.put("url", n.getUrl());
				cv.put("description", n.getDescription());
				cv.put("tag", n.getTag());	
				cv.put("tag_id", n.getTagId());
				cv.put("display_type", n.getDisplayType());
				// The insert result is not checked, so a row that fails to insert is skipped and
				// the loop goes on.
				database.insert("theme_news", null, cv);
				
				// Loops over getImages() directly, so every News passed in must return a list from
				// it, even an empty one.
				List<NewsImage> l = n.getImages();
				for(NewsImage ni : l){
					ContentValues cv1 = new ContentValues();
					cv1.put("column_id", column_id);
					cv1.put("news_id", n.getId());
					cv1.put("theme_id", theme_id);
					cv1.put("image_url", ni.getImageUrl());
					cv1.put("description", ni.getDescription());
					cv1.put("image_order", ni.getOrder());
					database.insert("theme_news_image", null, cv1);
				}
			}
			// Closes the database only after all rows are written; the other methods also close it
			// inside the lock.
			database.close();
		}
	}
	
	/**
	 * Rebuilds News objects for one theme, each with its images attached. An unknown theme_id
	 * gives an empty list, never null.
	 */
	public List<News> getNewsListByThemeId(String theme_id){
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		List<News> list = new ArrayList<News>();
		synchronized (databaseHelper) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			Cursor c = database.query("theme_news", null, "theme_id=?", new String[]{theme_id},
					null, null, null);
			while(c.moveToNext()){
				News n = new News();
				n.setColumnId(c.getString(c.getColumnIndex("column_id")));
				n.setId(c.getString(c.getColumnIndex("id")));
				n.setThemeId(c.getString(c.getColumnIndex("theme_id")));
				n.setTitle(c.getString(c.getColumnIndex("title")));
				n.setImageUrl(c.getString(c.getColumnIndex("image_url")));
				n.setType(c.getString(c.getColumnIndex("type")));
				n.setUpCount(c.getString(c.getColumnIndex("up_count")));
				n.setDownCount(c.getString(c.getColumnIndex("down_count")));
				n.setReadCount(c.getString(c.getColumnIndex("read_count")));
				n.setUrl(c.getString(c.getColumnIndex("url")));
				n.setDescription(c.getString(c.getColumnIndex("description")));
				n.setTag(c.getString(c.getColumnIndex("tag")));
				n.setTagId(c.getString(c.getColumnIndex("tag_id")));
				n.setDisplayType(c.getString(c.getColumnIndex("display_type")));
				
				// The list is attached before it is filled, so images added below are already on
				// n.
				ArrayList<NewsImage> localList = new ArrayList<NewsImage>();
				n.setImages(localList);
				
				// Images are matched by news_id and theme_id and returned in the order SQLite gives;
				// image_order is read back but not used for sorting.
				Cursor c1 = database.query("theme_news_image", null, "news_id=? and theme_id=?", new String[]{n.getId(), theme_id},
						null, null, null);
				while(c1.moveToNext()){
					NewsImage ni = new NewsImage();
					ni.setNewsId(c1.getString(c1.getColumnIndex("news_id")));
					ni.setImageUrl(c1.getString(c1.getColumnIndex("image_url")));
					ni.setDescription(c1.getString(c1.getColumnIndex("description")));
					ni.setOrder(c1.getString(c1.getColumnIndex("image_order")));
					localList.add(ni);
				}
				list.add(n);
				c1.close();
			}
			c.close();
			database.close();
		}
		return list;
	}
	
	/**
	 * Removes a theme's news rows and then its image rows, both matched by theme_id.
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
	 * Despite the name, answers whether at least one theme_news row has this id. For example, a
	 * count of 0 gives false and a count of 2 gives true.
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
