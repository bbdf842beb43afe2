/*
 * Stand-in for LitePal's DataSupport (org.litepal.crud), which no registry serves: a model's table is
 * named after its class, with an integer primary key id and one TEXT column per declared non-static
 * String field. Values always go to SQLite as parameters.
 */
package org.litepal.crud;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.LitePal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataSupport {

	public synchronized boolean save() {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(getClass())) {
				values.put(f.getName(), (String) f.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return table(getClass()).insert(getClass().getSimpleName(), null, values) != -1;
	}

	public static synchronized <T> T findLast(Class<T> modelClass) {
		Cursor c = table(modelClass).query(modelClass.getSimpleName(), null, null, null, null, null, "id DESC", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			T model = modelClass.newInstance();
			for (Field f : columns(modelClass)) {
				f.set(model, c.getString(c.getColumnIndex(f.getName())));
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
	}

	public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
		String where = conditions.length > 0 ? conditions[0] : null;
		String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
		return table(modelClass).delete(modelClass.getSimpleName(), where, args);
	}

	private static List<Field> columns(Class<?> modelClass) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : modelClass.getDeclaredFields()) {
			if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	// opens the database and makes the model's table when it is missing
	private static SQLiteDatabase table(Class<?> modelClass) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName()
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(modelClass)) {
			sql.append(", ").append(f.getName()).append(" TEXT");
		}
		SQLiteDatabase db = LitePal.getDatabase();
		db.execSQL(sql.append(")").toString());
		return db;
	}
}
