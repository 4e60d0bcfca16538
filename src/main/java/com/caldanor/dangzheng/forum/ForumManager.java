/*
 * Caches one page of posts across three tables. The forum table holds the post fields, and
 * forum_image and forum_reply rows point back to a post through parent_id. insertForums empties
 * all three tables before writing, so the cache holds only the last list saved.
 * getLocalCacheForums reads the posts first, then attaches images and replies post by post. Both
 * methods run under the DatabaseHelper singleton's lock.
 */
package com.caldanor.dangzheng.forum;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldanor.dangzheng.media.Image;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

/**
 * 社情民意列表第一页的本地缓存（表 forum、forum_image、forum_reply）
 */
public class ForumManager {

	public List<Forum> getLocalCacheForums() {
		List<Forum> forumList = new ArrayList<Forum>();
		DatabaseHelper instance = DatabaseHelper.getInstance();
		synchronized (instance) {
			SQLiteDatabase db = instance.getWritableDatabase();
			// No order by is given, so rows come back in whatever order SQLite returns them.
			Cursor cursor = db.query("forum", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				Forum forum = new Forum();
				forum.setId(cursor.getString(cursor.getColumnIndex("id")));
				forum.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				forum.setContent(cursor.getString(cursor.getColumnIndex("content")));
				forum.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				forum.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
				forum.setHeadcode(cursor.getString(cursor.getColumnIndex("headcode")));
				forumList.add(forum);
			}
			// The post cursor is closed before the per-post queries run, so only one cursor is
			// open at a time.
			cursor.close();

			for (Forum forum : forumList) {
				// The same id argument selects both the post's images and its replies. Two posts
				// sharing an id would each get the images and replies of both.
				String[] args = new String[]{forum.getId()};
				Cursor imageCursor = db.query("forum_image", null, "parent_id=?", args, null, null, null);
				while (imageCursor.moveToNext()) {
					Image image = new Image();
					image.setSmallImageUrl(imageCursor.getString(imageCursor.getColumnIndex("small_image_url")));
					image.setLargerImageUrl(imageCursor.getString(imageCursor.getColumnIndex("larger_image_url")));
					forum.getImages().add(image);
				}
				imageCursor.close();
				Cursor replyCursor = db.query("forum_reply", null, "parent_id=?", args, null, null, null);
				while (replyCursor.moveToNext()) {
					Forum reply = new Forum();
					reply.setId(replyCursor.getString(replyCursor.getColumnIndex("id")));
					reply.setContent(replyCursor.getString(replyCursor.getColumnIndex("content")));
					reply.setAuthor(replyCursor.getString(replyCursor.getColumnIndex("author")));
					reply.setDatetime(replyCursor.getString(replyCursor.getColumnIndex("datetime")));
					forum.getReplies().add(reply);
				}
				replyCursor.close();
			}
			// An empty forum table yields an empty list, not null.
			return forumList;
		}
	}

	public void insertForums(List<Forum> forumList) {
		DatabaseHelper instance = DatabaseHelper.getInstance();
		synchronized (instance) {
			SQLiteDatabase db = instance.getWritableDatabase();
			// Clears images and replies too, so no rows from an earlier page remain pointing at
			// posts that are gone.
			db.delete("forum", null, null);
			db.delete("forum_image", null, null);
			db.delete("forum_reply", null, null);
			for (Forum forum : forumList) {
				ContentValues values = new ContentValues();
				values.put("id", forum.getId());
				values.put("title", forum.getTitle());
				values.put("content", forum.getContent());
				values.put("author", forum.getAuthor());
				values.put("datetime", forum.getDatetime());
				values.put("headcode", forum.getHeadcode());
				db.insert("forum", null, values);
				for (Image image : forum.getImages()) {
					ContentValues imageValues = new ContentValues();
					imageValues.put("parent_id", forum.getId());
					imageValues.put("small_image_url", image.getSmallImageUrl());
					imageValues.put("larger_image_url", image.getLargerImageUrl());
					db.insert("forum_image", null, imageValues);
				}
				// Only the four reply fields that Forum keeps are stored, and parent_id ties each
				// reply to its post.
				for (Forum reply : forum.getReplies()) {
					ContentValues replyValues = new ContentValues();
					replyValues.put("parent_id", forum.getId());
					replyValues.put("id", reply.getId());
					replyValues.put("content", reply.getContent());
					replyValues.put("author", reply.getAuthor());
					replyValues.put("datetime", reply.getDatetime());
					db.insert("forum_reply", null, replyValues);
				}
			}
		}
	}
}
