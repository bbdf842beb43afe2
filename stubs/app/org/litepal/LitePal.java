/*
 * Stand-in for LitePal (org.litepal), which no registry serves: the app's one database, opened over
 * Android's SQLite. Tables are made by DataSupport, one per model class.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

	private static SQLiteOpenHelper helper;

	public static void initialize(Context context) {
		helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}
}
