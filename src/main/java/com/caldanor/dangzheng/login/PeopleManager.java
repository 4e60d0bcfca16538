package com.caldanor.dangzheng.login;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.caldanor.android.base.DatabaseHelper;

public class PeopleManager
{
	public  void insertPeople(People p)
	{
		DatabaseHelper helper=DatabaseHelper.getInstance();
		synchronized (helper)
		{
		SQLiteDatabase db=helper.getWritableDatabase();
		String name = p.getName();
		ContentValues cv = new ContentValues();
		cv.put("flag", p.getFlag());
		cv.put("name", name);
		db.delete("people", "name=?", new String[]{ name });
		db.insert("people", null, cv);
		db.close();
		}
	}
	
	public People getPeopleByName(String name)
	{
		DatabaseHelper helper=DatabaseHelper.getInstance();
		boolean f=false;
		People people = new People();
		synchronized (helper)
		{
		SQLiteDatabase db=helper.getWritableDatabase();
		Cursor c = db.query("people", null, "name=?", new String[]{name},null,null, null);
		while(c.moveToNext())
		{
			f=true;
			String flag = c.getString(c.getColumnIndex("flag"));
			people.setFlag(flag);
			String s = c.getString(c.getColumnIndex("name"));
			people.setName(s);
		}
		c.close();
		db.close();
		}
		if(!f)
		{
			people=null;
		}
		return people;
	}
}
