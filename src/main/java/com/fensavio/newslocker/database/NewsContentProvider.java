/*
 * Exposes the eight NewsDatabase tables through the ContentProvider interface, one URI per table.
 * Each operation turns the URI into a table code with matchUri and forwards the call to the
 * matching helper on the shared NewsDatabase singleton, passing selection, arguments and values
 * through unchanged. A URI that matches no table touches nothing and yields null for query and
 * insert and 0 for delete and update.
 */
package com.fensavio.newslocker.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class NewsContentProvider extends ContentProvider {

	private NewsDatabase database;

	@Override
	public boolean onCreate() {
		// Shares the process-wide NewsDatabase, whose first creation takes its context from
		// NewsLockerApplication.getInstance().
		database = NewsDatabase.getInstance();
		return false;
	}

	/**
	 * Maps a provider URI to a table code by exact string comparison, ignoring case. Any URI with
	 * an id, query or fragment appended returns -1. The codes are not in declaration order:
	 * newsdetailUri maps to 3 and newslistUri to 2, and each switch below relies on that pairing.
	 */
	public static int matchUri(Uri uri) {
		String uriStr = uri.toString();
		if (uriStr
				.equalsIgnoreCase(com.fensavio.newslocker.common.FlyNewsUris.classfyUri.toString())) {
			return 0;
		} else if (uriStr.equalsIgnoreCase(com.fensavio.newslocker.common.FlyNewsUris.languageUri.toString())) {
			return 1;
		} else if (uriStr.equalsIgnoreCase(com.fensavio.newslocker.common.FlyNewsUris.newsdetailUri
				.toString())) {
			return 3;
		} else if (uriStr.equalsIgnoreCase(com.fensavio.newslocker.common.FlyNewsUris.newslistUri.toString())) {
			return 2;
		} else if (uriStr.equalsIgnoreCase(com.fensavio.newslocker.common.FlyNewsUris.newslistshowUri
				.toString())) {
			return 4;
		} else if (uriStr.equalsIgnoreCase(com.fensavio.newslocker.common.FlyNewsUris.settingsUri.toString())) {
			return 5;
		} else if (uriStr.equalsIgnoreCase(com.fensavio.newslocker.common.FlyNewsUris.newslistreadUri
				.toString())) {
			return 6;
		} else if (uriStr.equalsIgnoreCase(com.fensavio.newslocker.common.FlyNewsUris.albumlistUri.toString())) {
			return 7;
		}
		return -1;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// A URI that matchUri does not recognise falls through every case and the method returns
		// null.
		switch (matchUri(uri)) {
		case 0:

			cursor = database.queryTable(NewsDatabase.CLASS_FY_TABLE_NAME, columns, selection, selectionArgs, sortOrder);
			break;
		case 1:
			cursor = database.queryTable(NewsDatabase.LANGUAGE_TABLE_NAME, columns, selection, selectionArgs, sortOrder);
			break;
		case 2:
			cursor = database.queryTable(NewsDatabase.NEWS_LIST_TABLE_NAME, columns, selection, selectionArgs, sortOrder);
			break;
		case 3:
			cursor = database.queryTable(NewsDatabase.NEWS_DETAIL_TABLE_NAME, columns, selection, selectionArgs, sortOrder);
			break;
		case 4:
			cursor = database.queryTable(NewsDatabase.NEWS_LIST_SHOW_TABLE_NAME, columns, selection, selectionArgs,
					sortOrder);
			break;
		case 5:
			cursor = database.queryTable(NewsDatabase.SETTINGS_TABLE_NAME, columns, selection, selectionArgs,
					sortOrder);
			break;
		case 6:
			cursor = database.queryTable(NewsDatabase.NEWS_LIST_READ_TABLE_NAME, columns, selection, selectionArgs,
					sortOrder);
			break;
		case 7:
			cursor = database.queryTable(NewsDatabase.NEWS_ALBUM_LIST_TABLE_NAME, columns, selection, selectionArgs,
					sortOrder);
			break;
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long result = -1;
		switch (matchUri(uri)) {
		case 0:
			result = database.insertRow(NewsDatabase.CLASS_FY_TABLE_NAME, values);
			break;
		case 1:
			result = database.insertRow(NewsDatabase.LANGUAGE_TABLE_NAME, values);
			break;
		case 2:
			result = database.insertRow(NewsDatabase.NEWS_LIST_TABLE_NAME, values);
			break;
		case 3:
			result = database.insertRow(NewsDatabase.NEWS_DETAIL_TABLE_NAME, values);
			break;
		case 4:
			result = database.insertRow(NewsDatabase.NEWS_LIST_SHOW_TABLE_NAME, values);
			break;
		case 5:
			result = database.insertRow(NewsDatabase.SETTINGS_TABLE_NAME, values);
			break;
		case 6:
			result = database.insertRow(NewsDatabase.NEWS_LIST_READ_TABLE_NAME, values);
			break;
		case 7:
			result = database.insertRow(NewsDatabase.NEWS_ALBUM_LIST_TABLE_NAME, values);
			break;
		}
		// Success returns the caller's URI as given, without a row id appended; a failed insert
		// (-1) or an unmatched URI gives null. SQLite row ids start at 1, so any stored row passes
		// the greater-than-zero test.
		return result > 0 ? uri : null;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Grouping the loop in one transaction lets the inserted rows commit together at the end
		// rather than one at a time.
		database.getDatabase().beginTransaction();
		int count = values.length;
		for (int i = 0; i < count; i++) {
			// A row that fails only makes insert return null; the loop goes on and the transaction
			// is still marked successful, so the other rows are kept.
			insert(uri, values[i]);
		}
		database.getDatabase().setTransactionSuccessful();
		database.getDatabase().endTransaction();
		// The result is the input length, not the number stored: three values with one failed
		// insert still return 3.
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		// Passes through the count from deleteRows, or its -1 when the delete threw, and 0 when
		// the URI matches no table. A null selection deletes every row of the table.
		switch (matchUri(uri)) {
		case 0:
			count = database.deleteRows(NewsDatabase.CLASS_FY_TABLE_NAME, selection, selectionArgs);
			break;
		case 1:
			count = database.deleteRows(NewsDatabase.LANGUAGE_TABLE_NAME, selection, selectionArgs);
			break;
		case 2:
			count = database.deleteRows(NewsDatabase.NEWS_LIST_TABLE_NAME, selection, selectionArgs);
			break;
		case 3:
			count = database.deleteRows(NewsDatabase.NEWS_DETAIL_TABLE_NAME, selection, selectionArgs);
			break;
		case 4:
			count = database.deleteRows(NewsDatabase.NEWS_LIST_SHOW_TABLE_NAME, selection, selectionArgs);
			break;
		case 5:
			count = database.deleteRows(NewsDatabase.SETTINGS_TABLE_NAME, selection, selectionArgs);
			break;
		case 6:
			count = database.deleteRows(NewsDatabase.NEWS_LIST_READ_TABLE_NAME, selection, selectionArgs);
			break;
		case 7:
			count = database.deleteRows(NewsDatabase.NEWS_ALBUM_LIST_TABLE_NAME, selection, selectionArgs);
			break;
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		// Same result rules as delete: the updated row count, -1 after an exception, 0 for an
		// unknown URI.
		switch (matchUri(uri)) {
		case 0:
			count = database.updateRows(NewsDatabase.CLASS_FY_TABLE_NAME, values, selection, selectionArgs);
			break;
		case 1:
			count = database.updateRows(NewsDatabase.LANGUAGE_TABLE_NAME, values, selection, selectionArgs);
			break;
		case 2:
			count = database.updateRows(NewsDatabase.NEWS_LIST_TABLE_NAME, values, selection, selectionArgs);
			break;
		case 3:
			count = database.updateRows(NewsDatabase.NEWS_DETAIL_TABLE_NAME, values, selection, selectionArgs);
			break;
		case 4:
			count = database.updateRows(NewsDatabase.NEWS_LIST_SHOW_TABLE_NAME, values, selection, selectionArgs);
			break;
		case 5:
			count = database.updateRows(NewsDatabase.SETTINGS_TABLE_NAME, values, selection, selectionArgs);
			break;
		case 6:
			count = database.updateRows(NewsDatabase.NEWS_LIST_READ_TABLE_NAME, values, selection, selectionArgs);
			break;
		case 7:
			count = database.updateRows(NewsDatabase.NEWS_ALBUM_LIST_TABLE_NAME, values, selection, selectionArgs);
			break;
		}
		return count;
	}
}
