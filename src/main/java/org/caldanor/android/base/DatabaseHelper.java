/*
 * Creates the single helper by reflection from a subclass name, always on dangzheng.db at version
 * 1, and hands it out through getInstance.
 */
package org.caldanor.android.base;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;

/**
 * 数据库帮助类单例，子类由 BaseApplication 按类名创建并定义表结构
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "dangzheng.db";
	private static final int DB_VERSION = 1;

	private static DatabaseHelper instance;

	protected static void init(Context context, String className) {
		try {
			// The subclass must declare a (Context, String, Integer) constructor with a boxed
			// Integer. Otherwise the lookup fails, the trace is printed and instance is left as it
			// was, which is null if it was never set.
			Constructor<?> constructor = Class.forName(className)
					.getDeclaredConstructor(Context.class, String.class, Integer.class);
			constructor.setAccessible(true);
			instance = (DatabaseHelper) constructor.newInstance(context, DB_NAME, DB_VERSION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DatabaseHelper getInstance() {
		return instance;
	}

	protected DatabaseHelper(Context context, String name, Integer version) {
		super(context, name, null, version);
	}
}
