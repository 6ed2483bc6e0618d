/*
 * Extends SQLiteOpenHelper with single-table query, insert, delete and update helpers that all act
 * on the protected db field, log each call and return a failure value (null or -1) instead of
 * throwing. A subclass supplies the schema through onCreate and onUpgrade, which are empty here,
 * and must set db before any helper is used; NewsDatabase does this in its constructor with
 * getDatabase.
 */
package com.fensavio.newslocker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.fensavio.newslocker.util.Logger;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Connection shared by every helper below; the db parameters of onCreate, onUpgrade and
	 * addColumn shadow it and refer to the database being created or upgraded.
	 */
	protected SQLiteDatabase db;

	public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public void onCreate(SQLiteDatabase db) {
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	protected void addColumn(SQLiteDatabase db, String tableName, String columnName, String type) {
		// Table, column and type are concatenated into the SQL, not bound as arguments, so they
		// must be fixed identifiers from code.
		db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type);
	}

	// falls back to a readable database when the writable one cannot be opened
	public SQLiteDatabase getDatabase() {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				db = getReadableDatabase();
			} catch (Exception exx) {
				exx.printStackTrace();
			}
		}
		// Null when both the writable and the readable open throw.
		return db;
	}

	public Cursor queryTable(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		if (columns != null) {
			for (String col : columns) {
				Logger.debug("sql", "!!queryCursor item:" + col);
			}
		}
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(table);
			// Strict mode makes the builder reject a selection that would close the WHERE clause
			// and run further SQL.
			builder.setStrict(true);
			// Empty selection or sort order become null so no empty WHERE or ORDER BY clause is
			// emitted.
			cursor = builder.query(db, columns, TextUtils.isEmpty(selection) ? null : selection, selectionArgs,
					null, null, TextUtils.isEmpty(sortOrder) ? null : sortOrder);
			Logger.debug("sql", "!!queryCursor: table:" + table + " " + selection + " result:"
					+ cursor.getCount());
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null on any failure and must check for it before reading.
			cursor = null;
		}
		return cursor;
	}

	public long insertRow(String table, ContentValues values) {
		// -1 is also what SQLiteDatabase.insert itself returns for a rejected row, so a thrown
		// error and a failed insert look the same to callers.
		long result = -1;
		try {
			result = db.insert(table, null, values);
			Logger.debug("sql", "!!insertValues: table:" + table + " result:" +
					result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public int deleteRows(String table, String selection, String[] selectionArgs) {
		int result = -1;
		try {
			result = db.delete(table, selection, selectionArgs);
			Logger.debug("sql", "!!deleteValues: table:" + table + " selection" + selection + " result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int updateRows(String table, ContentValues values, String selection, String[] selectionArgs) {
		int result = -1;
		try {
			result = db.update(table, values, selection, selectionArgs);
			Logger.debug("sql", "!!updateValues: table:" + table + " result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
