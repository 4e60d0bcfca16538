package com.caldanor.dangzheng.favorite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsImage;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

/**
 * Keeps the articles the user saved in the favorite_news and favorite_news_image tables.
 */
public class FavoriteManager {

	public boolean haveThisNews(String url) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select count(*) from favorite_news where url=?", new String[]{url});
			boolean have = cursor.moveToNext() && cursor.getInt(0) > 0;
			cursor.close();
			db.close();
			return have;
		}
	}

	public void insertFavoriteNews(News news, String columnId) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("column_id", columnId);
			values.put("id", news.getId());
			values.put("title", news.getTitle());
			values.put("image_url", news.getImageUrl());
			values.put("type", news.getType());
			values.put("up_count", news.getUpCount());
			values.put("down_count", news.getDownCount());
			values.put("read_count", news.getReadCount());
			values.put("url", news.getUrl());
			values.put("description", news.getDescription());
			values.put("tag", news.getTag());
			values.put("tag_id", news.getTagId());
			values.put("display_type", news.getDisplayType());
			values.put("favorite_time", String.valueOf(System.currentTimeMillis()));
			db.insert("favorite_news", null, values);
			for(NewsImage newsImage : news.getImages()) {
				ContentValues imageValues = new ContentValues();
				imageValues.put("column_id", columnId);
				imageValues.put("news_id", news.getId());
				imageValues.put("image_url", newsImage.getImageUrl());
				imageValues.put("description", newsImage.getDescription());
				imageValues.put("image_order", newsImage.getOrder());
				db.insert("favorite_news_image", null, imageValues);
			}
			db.close();
		}
	}

	/**
	 * The saved articles, the latest saved first, each with its images.
	 */
	public List<News> getFavoriteNewsList() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		List<News> list = new ArrayList<News>();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor c = db.query("favorite_news", null, null, null, null, null, "favorite_time desc");
			while(c.moveToNext()) {
				News news = new News();
				news.setColumnId(c.getString(c.getColumnIndex("column_id")));
				news.setId(c.getString(c.getColumnIndex("id")));
				news.setTitle(c.getString(c.getColumnIndex("title")));
				news.setImageUrl(c.getString(c.getColumnIndex("image_url")));
				news.setType(c.getString(c.getColumnIndex("type")));
				news.setUpCount(c.getString(c.getColumnIndex("up_count")));
				news.setDownCount(c.getString(c.getColumnIndex("down_count")));
				news.setReadCount(c.getString(c.getColumnIndex("read_count")));
				news.setUrl(c.getString(c.getColumnIndex("url")));
				news.setDescription(c.getString(c.getColumnIndex("description")));
				news.setTag(c.getString(c.getColumnIndex("tag")));
				news.setTagId(c.getString(c.getColumnIndex("tag_id")));
				news.setDisplayType(c.getString(c.getColumnIndex("display_type")));
				Cursor ci = db.query("favorite_news_image", null, "news_id=?", new String[]{news.getId()}, null, null, null);
				while(ci.moveToNext()) {
					NewsImage newsImage = new NewsImage();
					newsImage.setNewsId(news.getId());
					newsImage.setImageUrl(ci.getString(ci.getColumnIndex("image_url")));
					newsImage.setDescription(ci.getString(ci.getColumnIndex("description")));
					newsImage.setOrder(ci.getString(ci.getColumnIndex("image_order")));
					news.getImages().add(newsImage);
				}
				ci.close();
				list.add(news);
			}
			c.close();
			db.close();
		}
		return list;
	}
}
