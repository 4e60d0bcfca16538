/*
 * Caches picture lists in local SQLite tables and reads them back. There are two parallel table
 * pairs, picture/image and my_picture/my_image, each holding one row per picture plus child image
 * rows keyed by picture_id. Every method holds the lock on the shared DatabaseHelper instance for
 * its whole body, so one thread's reads and delete-then-insert rewrites do not interleave with
 * another's. The insert methods replace the whole cached set instead of merging, and the read
 * methods attach image lists with one extra query per picture.
 */
package com.caldanor.dangzheng.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

public class PictureManager {
	
	/**
	 * 本地缓存数据
	 */
	public List<Picture> getLocalCachePictures() {
		// Reads in two passes: first all picture rows into this list, then, after closing that
		// cursor, the image rows for each picture id.
		List<Picture> pictureList = new ArrayList<Picture>();
		DatabaseHelper instance = DatabaseHelper.getInstance();
		synchronized (instance) {
			SQLiteDatabase db = instance.getWritableDatabase();
			
			// No selection or ordering is passed, so every row comes back in whatever order SQLite
			// returns; an empty table gives an empty list.
			Cursor cursor = db.query("picture", null, null, null, null, null, null);
			while(cursor.moveToNext()) {
				Picture picture = new Picture();
				picture.setId(cursor.getString(cursor.getColumnIndex("id")));
				picture.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				picture.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				// The shenheflag column maps to checkflag and shenhe maps to check, matching how
				// insertPicture writes them, so a save-then-load round trip keeps both values in
				// place.
				picture.setCheckflag(cursor.getString(cursor.getColumnIndex("shenheflag")));
				picture.setCheck(cursor.getString(cursor.getColumnIndex("shenhe")));
				pictureList.add(picture);
			}
			cursor.close();
			
			// A picture with no matching image rows still gets an empty list, not null.
			for (Picture picture : pictureList) {
				ArrayList<Image> images = new ArrayList<Image>();
				// The id is bound as a selection argument, so images are matched only by an exact
				// picture_id equal to the picture's id.
				Cursor imageCursor = db.query("image", null, "picture_id=?", new String[]{picture.getId()}, null, null, null);
				while(imageCursor.moveToNext()) {
					Image image = new Image();
					image.setSmallImageUrl(imageCursor.getString(imageCursor.getColumnIndex("small_image_url")));
					image.setLargerImageUrl(imageCursor.getString(imageCursor.getColumnIndex("larger_image_url")));
					image.setType(imageCursor.getString(imageCursor.getColumnIndex("type")));
					images.add(image);
				}
				imageCursor.close();
				picture.setImages(images);
			}
			
			// Returning from inside the synchronized block releases the lock on exit.
			return pictureList;
		}
	}
	
	/**
	 * 保存数据
	 */
	public void insertPicture(List<Picture> pictureList) {
		DatabaseHelper instance = DatabaseHelper.getInstance();
		synchronized (instance) {
			SQLiteDatabase db = instance.getWritableDatabase();
			
			// Both tables are cleared first, so the given list becomes the entire cache; an empty
			// list leaves both tables empty.
			db.delete("picture", null, null);
			db.delete("image", null, null);
			for (Picture picture : pictureList) {
				ContentValues values = new ContentValues();
				values.put("id", picture.getId());
				values.put("title", picture.getTitle());
				values.put("description", picture.getDescription());
				values.put("shenhe", picture.getCheck());
				values.put("shenheflag", picture.getCheckflag());
				db.insert("picture", null, values);
				// picture.getImages() must not be null; PictureXml's parser gives every piker an
				// empty list, so parsed pictures meet this.
				for (Image image : picture.getImages()) {
					ContentValues imageValue = new ContentValues();
					// Each image row stores its owner's id as picture_id, which is the key
					// getLocalCachePictures uses to match images back to their picture.
					imageValue.put("picture_id", picture.getId());
					imageValue.put("small_image_url", image.getSmallImageUrl());
					imageValue.put("larger_image_url", image.getLargerImageUrl());
					imageValue.put("type", image.getType());
					db.insert("image", null, imageValue);
				}
			}
			
			db.close();
		}
	}
	
	
	/**
	 * 本地缓存数据
	 */
	public List<Picture> getLocalCacheMyPictures() {
		// Same two-pass read as getLocalCachePictures, but over my_picture and my_image, so the
		// two caches never mix.
		List<Picture> pictureList = new ArrayList<Picture>();
		DatabaseHelper instance = DatabaseHelper.getInstance();
		synchronized (instance) {
			SQLiteDatabase db = instance.getWritableDatabase();
			
			Cursor cursor = db.query("my_picture", null, null, null, null, null, null);
			while(cursor.moveToNext()) {
				Picture picture = new Picture();
				picture.setId(cursor.getString(cursor.getColumnIndex("id")));
				picture.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				picture.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				picture.setCheck(cursor.getString(cursor.getColumnIndex("shenhe")));
				picture.setCheckflag(cursor.getString(cursor.getColumnIndex("shenheflag")));
				pictureList.add(picture);
			}
			cursor.close();
			
			for (Picture picture : pictureList) {
				ArrayList<Image> images = new ArrayList<Image>();
				Cursor imageCursor = db.query("my_image", null, "picture_id=?", new String[]{picture.getId()}, null, null, null);
				while(imageCursor.moveToNext()) {
					Image image = new Image();
					image.setSmallImageUrl(imageCursor.getString(imageCursor.getColumnIndex("small_image_url")));
					image.setLargerImageUrl(imageCursor.getString(imageCursor.getColumnIndex("larger_image_url")));
					image.setType(imageCursor.getString(imageCursor.getColumnIndex("type")));
					images.add(image);
				}
				imageCursor.close();
				picture.setImages(images);
			}
			
			return pictureList;
		}
	}
	
	/**
	 * 保存数据
	 */
	public void insertMyPicture(List<Picture> pictureList) {
		DatabaseHelper instance = DatabaseHelper.getInstance();
		synchronized (instance) {
			SQLiteDatabase db = instance.getWritableDatabase();
			
			// Same replace-all write as insertPicture, applied to the my_ tables only.
			db.delete("my_picture", null, null);
			db.delete("my_image", null, null);
			for (Picture picture : pictureList) {
				ContentValues values = new ContentValues();
				values.put("id", picture.getId());
				values.put("title", picture.getTitle());
				values.put("description", picture.getDescription());
				values.put("shenhe", picture.getCheck());
				values.put("shenheflag", picture.getCheckflag());
				db.insert("my_picture", null, values);
				for (Image image : picture.getImages()) {
					ContentValues imageValue = new ContentValues();
					imageValue.put("picture_id", picture.getId());
					imageValue.put("small_image_url", image.getSmallImageUrl());
					imageValue.put("larger_image_url", image.getLargerImageUrl());
					imageValue.put("type", image.getType());
					db.insert("my_image", null, imageValue);
				}
			}
			
			db.close();
		}
	}
	
	/**
	 * 删除我的图片
	 */
	public void deleteMyPicture() {
		DatabaseHelper instance = DatabaseHelper.getInstance();
		synchronized (instance) {
			SQLiteDatabase db = instance.getWritableDatabase();
			
			// Only the my_ tables are cleared; the picture and image tables are left as they are.
			db.delete("my_picture", null, null);
			db.delete("my_image", null, null);
			
			db.close();
		}
	}
}
