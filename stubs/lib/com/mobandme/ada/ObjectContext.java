package com.mobandme.ada;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the ADA ORM's ObjectContext: opens the app's SQLite database, in which each ObjectSet keeps
 * its own table. Not the library's code.
 */
public class ObjectContext {

	private final SQLiteOpenHelper helper;

	public ObjectContext(Context context, String databaseName, int databaseVersion) {
		helper = new SQLiteOpenHelper(context, databaseName, null, databaseVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Tables are created by the sets on first use.
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Rows are JSON, so they survive model changes.
			}
		};
	}

	SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}
}
