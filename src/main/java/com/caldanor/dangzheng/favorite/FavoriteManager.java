/*
 * Stores saved articles in SQLite. insertFavoriteNews writes one favorite_news row plus one
 * favorite_news_image row per image. haveThisNews checks whether a URL is already saved, and
 * getFavoriteNewsList rebuilds News objects with their images. Every method locks the
 * DatabaseHelper singleton and opens the database while holding the lock, so calls from several
 * threads run one at a time.
 */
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

	/**
	 * Answers whether any saved row has exactly this URL. count(*) always yields one row, so
	 * moveToNext only guards against an empty cursor.
	 */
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

	/**
	 * This method does not look for an existing row. Calling it twice for one article adds two
	 * favorite_news rows unless the table itself rejects them.
	 */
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
			// Stores milliseconds since the epoch as text. The descending sort in
			// getFavoriteNewsList compares these strings, which matches numeric order while all
			// values have the same digit count.
			values.put("favorite_time", String.valueOf(System.currentTimeMillis()));
			db.insert("favorite_news", null, values);
			// Images are linked to the article through news_id, which holds the article's id, with
			// column_id copied alongside.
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
		List<News> newsList = new ArrayList<News>();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor cursor = db.query("favorite_news", null, null, null, null, null, "favorite_time desc");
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
				news.setTag(cursor.getString(cursor.getColumnIndex("tag")));
				news.setTagId(cursor.getString(cursor.getColumnIndex("tag_id")));
				news.setDisplayType(cursor.getString(cursor.getColumnIndex("display_type")));
				// Runs one query per article to fetch its images by news_id. Image rows come back
				// in table order, not sorted by image_order.
				Cursor imageCursor = db.query("favorite_news_image", null, "news_id=?", new String[]{news.getId()}, null, null, null);
				while(imageCursor.moveToNext()) {
					NewsImage newsImage = new NewsImage();
					newsImage.setNewsId(news.getId());
					newsImage.setImageUrl(imageCursor.getString(imageCursor.getColumnIndex("image_url")));
					newsImage.setDescription(imageCursor.getString(imageCursor.getColumnIndex("description")));
					newsImage.setOrder(imageCursor.getString(imageCursor.getColumnIndex("image_order")));
					// Appends to the list that News holds, so getImages must return a live,
					// non-null list.
					news.getImages().add(newsImage);
				}
				imageCursor.close();
				newsList.add(news);
			}
			cursor.close();
			db.close();
		}
		// An empty table gives an empty list, not null.
		return newsList;
	}
}
