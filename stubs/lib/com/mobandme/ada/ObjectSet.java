package com.mobandme.ada;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the ADA ORM's ObjectSet: a list of T stored in the table named after T, one row per object
 * as Gson JSON. fill() loads the rows; save() writes the list's current content and deletes the rows of
 * objects taken out of it. Not the library's code.
 */
public class ObjectSet<T> extends ArrayList<T> {

	private static final Gson GSON = new Gson();

	private final Class<T> type;
	private final ObjectContext context;
	private final String table;
	/** Row id of every object that has a row, by identity. */
	private final Map<T, Long> rowIds = new IdentityHashMap<T, Long>();

	public ObjectSet(Class<T> type, ObjectContext context) {
		this.type = type;
		this.context = context;
		this.table = "\"" + type.getSimpleName() + "\"";
	}

	private SQLiteDatabase database() {
		SQLiteDatabase db = context.getDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
		return db;
	}

	/**
	 * Replaces the list's content with the stored rows, in the order they were first saved. Objects read
	 * before keep their rows, as the library's entities keep their ID: saving one updates its row.
	 */
	public void fill() {
		super.clear();
		Cursor cursor = database().query(table, new String[] { "_id", "json" }, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				T item = GSON.fromJson(cursor.getString(1), type);
				rowIds.put(item, cursor.getLong(0));
				super.add(item);
			}
		} finally {
			cursor.close();
		}
	}

	/** Takes every object out of the list; their rows are deleted by the next save(). */
	public void removeAll() {
		super.clear();
	}

	/** Writes every object in the list and deletes the rows of the objects taken out of it. */
	public void save() {
		SQLiteDatabase db = database();
		db.beginTransaction();
		try {
			Iterator<Map.Entry<T, Long>> stored = rowIds.entrySet().iterator();
			while (stored.hasNext()) {
				Map.Entry<T, Long> entry = stored.next();
				if (!holdsRow(entry.getValue())) {
					db.delete(table, "_id = ?", new String[] { String.valueOf(entry.getValue()) });
					stored.remove();
				}
			}
			for (T item : this) {
				write(db, item);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Inserts or updates one object, adding it to the list if its row is not there. */
	public void save(T item) {
		write(database(), item);
		if (!holdsRow(rowIds.get(item))) {
			super.add(item);
		}
	}

	private void write(SQLiteDatabase db, T item) {
		ContentValues values = new ContentValues();
		values.put("json", GSON.toJson(item, type));
		Long id = rowIds.get(item);
		if (id == null || db.update(table, values, "_id = ?", new String[] { String.valueOf(id) }) == 0) {
			rowIds.put(item, db.insertOrThrow(table, null, values));
		}
	}

	/** Whether an object in the list has that row. */
	private boolean holdsRow(Long id) {
		for (T each : this) {
			if (id.equals(rowIds.get(each))) {
				return true;
			}
		}
		return false;
	}
}
