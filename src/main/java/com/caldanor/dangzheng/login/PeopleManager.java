/*
 * Stores and looks up the avatar number kept for each user name in the local "people" table. Both
 * methods take the shared DatabaseHelper's lock, open the writable database and close it before
 * releasing the lock, so calls from different threads run one at a time.
 */
package com.caldanor.dangzheng.login;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.caldanor.android.base.DatabaseHelper;

public class PeopleManager
{
	public  void insertPeople(People people)
	{
		DatabaseHelper helper=DatabaseHelper.getInstance();
		synchronized (helper)
		{
		SQLiteDatabase db=helper.getWritableDatabase();
		String name = people.getName();
		ContentValues cv = new ContentValues();
		cv.put("flag", people.getFlag());
		cv.put("name", name);
		// Deleting by name before inserting leaves one row per name written here, so a repeat
		// login replaces the earlier avatar number.
		db.delete("people", "name=?", new String[]{ name });
		db.insert("people", null, cv);
		db.close();
		}
	}
	
	public People getPeopleByName(String name)
	{
		DatabaseHelper helper=DatabaseHelper.getInstance();
		boolean found=false;
		People people = new People();
		synchronized (helper)
		{
		SQLiteDatabase db=helper.getWritableDatabase();
		Cursor cursor = db.query("people", null, "name=?", new String[]{name},null,null, null);
		// If several rows share the name, the last one read wins. If none match, found stays false
		// and the method returns null.
		while(cursor.moveToNext())
		{
			found=true;
			String flag = cursor.getString(cursor.getColumnIndex("flag"));
			people.setFlag(flag);
			String storedName = cursor.getString(cursor.getColumnIndex("name"));
			people.setName(storedName);
		}
		cursor.close();
		db.close();
		}
		if(!found)
		{
			people=null;
		}
		return people;
	}
}
