/*
 * Defines the app's SQLite schema of eight tables, keeps one process-wide instance opened through
 * the application context, and steps old schemas up one version at a time. Static converters turn
 * beans into ContentValues for writing and turn cursor rows back into beans by column position, so
 * the column order in onCreate is part of their contract. Batch insert methods write a whole list
 * in one transaction and report 0, -1 or -2; updateClassfySort rewrites which categories are
 * selected, and their order, for the current language.
 */
package com.fensavio.newslocker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.manager.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class NewsDatabase extends BaseDatabaseHelper {

	public static final String CLASS_FY_TABLE_NAME = "fly_classfy";
	public static final String LANGUAGE_TABLE_NAME = "fly_language";
	public static final String NEWS_LIST_TABLE_NAME = "fly_news_list";
	public static final String NEWS_LIST_SHOW_TABLE_NAME = "fly_news_list_show";
	public static final String NEWS_LIST_READ_TABLE_NAME = "fly_news_list_read";
	public static final String NEWS_DETAIL_TABLE_NAME = "fly_news_detail";
	public static final String SETTINGS_TABLE_NAME = "fly_settings";
	public static final String NEWS_ALBUM_LIST_TABLE_NAME = "fly_news_album_list";

	/**
	 * Raising this needs a new case in upgradeVersion and the same change in onCreate, because a
	 * fresh install runs only onCreate at the latest version.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "fly_news";
	private static NewsDatabase instance = null;

	private NewsDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening here runs onCreate or onUpgrade when needed and sets the shared db field before
		// any helper can be called; it stays null if both opens fail.
		db = getDatabase();
	}

	/**
	 * Double-checked locking builds the instance once, on the first call, with the application
	 * object as context; later calls return that same instance.
	 */
	public static NewsDatabase getInstance() {
		if (instance == null) {
			synchronized (NewsDatabase.class) {
				if (instance == null) {
					instance = new NewsDatabase(NewsLockerApplication.getInstance());
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns that upgradeVersion adds with ALTER TABLE sit last in their tables here too,
		// where ADD COLUMN appends them, so the positional reads in the cursorTo methods see the
		// same indices on a fresh or an upgraded install.
		String SQL = "CREATE TABLE " + CLASS_FY_TABLE_NAME + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "net_param TEXT,"
				+ "name TEXT,"
				+ "country_code TEXT,"
				+ "language TEXT,"
				+ "is_selected INTEGER,"
				+ "font_size INTEGER, "
				+ "sort INTEGER DEFAULT(-1),"
				+ "weight INTEGER,"
				+ "type INTEGER "
				+ ")";
		db.execSQL(SQL);
		SQL = "CREATE TABLE " + LANGUAGE_TABLE_NAME + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "net_param TEXT,"
				+ "name TEXT,"
				+ "country_code TEXT,"
				+ "is_selected INTEGER,"
				+ "is_default INTEGER"
				+ ")";
		db.execSQL(SQL);
		SQL = "CREATE TABLE " + NEWS_LIST_TABLE_NAME + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "stringid TEXT,"
				+ "category TEXT,"
				+ "nid INTEGER,"
				+ "title TEXT,"
				+ "desc TEXT,"
				+ "content TEXT,"
				+ "imageurl TEXT,"
				+ "imageurl_large TEXT,"
				+ "list_image TEXT,"
				+ "news_sourceurl TEXT,"
				+ "craetetime BIGINT,"
				+ "source TEXT,"
				+ "source_id TEXT,"
				+ "is_recommanded INTEGER,"
				+ "type INTEGER,"
				+ "trackinfo TEXT,"
				+ "news_type TEXT,"
				+ "recommand_type TEXT,"
				+ "country_code TEXT,"
				+ "position INTEGER,"
				+ "classfy TEXT, "
				+ "list_news_type INTEGER, "
				+ "is_read INTEGER, "
				+ "get_time BIGINT, "
				+ "language TEXT, "
				+ "is_hot INTEGER "
				+ ")";
		db.execSQL(SQL);
		SQL = "CREATE TABLE " + NEWS_DETAIL_TABLE_NAME + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "stringid TEXT,"
				+ "content TEXT, "
				+ "time BIGINT "
				+ ")";
		db.execSQL(SQL);
		SQL = "CREATE TABLE " + NEWS_LIST_SHOW_TABLE_NAME + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "stringid TEXT,"
				+ "position INTEGER,"
				+ "get_time BIGINT, "
				+ "classfy TEXT "
				+ ")";
		db.execSQL(SQL);
		SQL = "CREATE TABLE " + SETTINGS_TABLE_NAME + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "key TEXT,"
				+ "value TEXT "
				+ ")";
		db.execSQL(SQL);
		SQL = "CREATE TABLE " + NEWS_LIST_READ_TABLE_NAME + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "stringid TEXT,"
				+ "position INTEGER,"
				+ "get_time BIGINT, "
				+ "classfy TEXT "
				+ ")";
		db.execSQL(SQL);
		SQL = "CREATE TABLE " + NEWS_ALBUM_LIST_TABLE_NAME + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "string_id TEXT,"
				+ "title TEXT,"
				+ "cover_image_url TEXT, "
				+ "album_url TEXT,"
				+ "source_name TEXT,"
				+ "source_id TEXT,"
				+ "category_id TEXT,"
				+ "create_time BIGINT,"
				+ "up_num INTEGER,"
				+ "down_num INTEGER,"
				+ "comment_num INTEGER,"
				+ "like_type INTEGER,"
				+ "position INTEGER,"
				+ "classfy TEXT,"
				+ "converimage_width INTEGER,"
				+ "converimage_height INTEGER,"
				+ "news_type INTEGER"
				+ ")";
		db.execSQL(SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// apply each version step in order
		while(oldVersion < newVersion){
			// Going from version 1 to 4 calls upgradeVersion with 2, 3 and 4 in turn; from 3 to 4
			// only with 4.
			upgradeVersion(db, oldVersion + 1);
			oldVersion++;
		}
	}

	private void upgradeVersion(SQLiteDatabase db, int version) {
		// Each case turns a schema of version minus one into the given version; the table
		// definitions in case 3 repeat those in onCreate and must stay identical to them. A
		// version with no case changes nothing.
		switch (version) {
		case 2:
			addColumn(db, CLASS_FY_TABLE_NAME, "weight", "INTEGER");
			addColumn(db, NEWS_LIST_TABLE_NAME, "is_hot", "INTEGER");
			addColumn(db, NEWS_LIST_SHOW_TABLE_NAME, "classfy", "TEXT");
			break;
		case 3:
			addColumn(db, CLASS_FY_TABLE_NAME, "type", "INTEGER");
			String SQL = "CREATE TABLE " + NEWS_LIST_READ_TABLE_NAME + "("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "stringid TEXT,"
					+ "position INTEGER,"
					+ "get_time BIGINT, "
					+ "classfy TEXT "
					+ ")";
			db.execSQL(SQL);
			SQL = "CREATE TABLE " + NEWS_ALBUM_LIST_TABLE_NAME + "("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "string_id TEXT,"
					+ "title TEXT,"
					+ "cover_image_url TEXT, "
					+ "album_url TEXT,"
					+ "source_name TEXT,"
					+ "source_id TEXT,"
					+ "category_id TEXT,"
					+ "create_time BIGINT,"
					+ "up_num INTEGER,"
					+ "down_num INTEGER,"
					+ "comment_num INTEGER,"
					+ "like_type INTEGER,"
					+ "position INTEGER,"
					+ "classfy TEXT,"
					+ "converimage_width INTEGER,"
					+ "converimage_height INTEGER,"
					+ "news_type INTEGER"
					+ ")";
			db.execSQL(SQL);
			break;
		case 4:
			addColumn(db, LANGUAGE_TABLE_NAME, "is_default", "INTEGER");
			break;
		}
	}

	/**
	 * sort is not written, so a new row takes the column default of -1 until updateClassfySort
	 * numbers it.
	 */
	public static ContentValues classfyToValues(ConfigItem data) {
		ContentValues values = new ContentValues();
		values.put("net_param", data.key);
		values.put("name", data.value);
		values.put("country_code", data.countryCode);
		values.put("language", data.language);
		values.put("is_selected", data.enabled ? 1 : 0);
		values.put("font_size", data.fontSize);
		values.put("weight", data.weights);
		values.put("type", data.type);
		return values;
	}

	/**
	 * UpdateInfo fields are stored in the language columns as name to net_param, version to name,
	 * url to country_code, forceUpdate to is_selected and downloaded to is_default;
	 * cursorToLanguages reads them back with the same pairing by index.
	 */
	public static ContentValues languageToValues(UpdateInfo data) {
		ContentValues values = new ContentValues();
		values.put("net_param", data.name);
		values.put("name", data.version);
		values.put("country_code", data.url);
		values.put("is_selected", data.forceUpdate ? 1 : 0);
		values.put("is_default", data.downloaded ? 1 : 0);
		return values;
	}

	public static ContentValues newsToValues(NewsItem2 data, String classfy, int type, int position, String language) {
		ContentValues values = new ContentValues();
		values.put("stringid", data.newsId);
		values.put("category", data.category);
		values.put("nid", data.numericId);
		values.put("title", data.title);
		values.put("desc", data.description);
		values.put("content", data.content);
		values.put("imageurl", data.thumbImage);
		values.put("imageurl_large", data.image);
		// list images are stored joined with "<>"
		if (data.thumbImages != null) {
			StringBuilder sb = new StringBuilder();
			for (String str : data.thumbImages) {
				// Each entry is followed by the separator, so {"a", "b"} is stored as "a<>b<>";
				// String.split in cursorToNews drops the trailing empty piece and gives {"a", "b"}
				// again. A null array is stored as "", which splits back to a single empty string.
				sb.append(str).append("<>");
			}
			values.put("list_image", sb.toString());
		} else {
			values.put("list_image", "");
		}
		values.put("news_sourceurl", data.url);
		values.put("craetetime", data.createdTime);
		values.put("source", data.source);
		values.put("source_id", data.sourceId);
		values.put("is_recommanded", data.recommended);
		values.put("type", data.kind);
		values.put("trackinfo", data.trackInfo);
		values.put("news_type", data.newsType);
		values.put("recommand_type", data.recommandType);
		values.put("country_code", data.countryCode);
		values.put("position", position);
		values.put("classfy", classfy);
		values.put("list_news_type", type);
		values.put("get_time", data.getTime);
		values.put("language", language);
		values.put("is_hot", data.hot);
		return values;
	}

	public static ContentValues detailToValues(String id, String data) {
		ContentValues values = new ContentValues();
		values.put("stringid", id);
		values.put("content", data);
		// The timestamp is the time of writing, not a value taken from the news item.
		values.put("time", System.currentTimeMillis());
		return values;
	}

	public static ContentValues showToValues(NewsItem2 data, String classfy, int position) {
		ContentValues values = new ContentValues();
		values.put("stringid", data.newsId);
		values.put("position", position);
		values.put("get_time", data.getTime);
		values.put("classfy", classfy);
		return values;
	}

	/**
	 * Writes the same four columns as showToValues, for the read table's identical layout.
	 */
	public static ContentValues readToValues(NewsItem2 data, String classfy, int position) {
		ContentValues values = new ContentValues();
		values.put("stringid", data.newsId);
		values.put("position", position);
		values.put("get_time", data.getTime);
		values.put("classfy", classfy);
		return values;
	}

	public static ContentValues settingToValues(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		return values;
	}

	public static ContentValues albumToValues(NewsItem2 data, String classfy, int position) {
		ContentValues values = new ContentValues();
		values.put("string_id", data.newsId);
		values.put("title", data.title);
		values.put("cover_image_url", data.coverImageUrl);
		values.put("album_url", data.albumUrl);
		values.put("source_name", data.source);
		values.put("source_id", data.sourceId);
		values.put("category_id", data.category);
		values.put("create_time", data.createdTime);
		values.put("up_num", data.ups);
		values.put("down_num", data.downs);
		values.put("comment_num", data.comments);
		values.put("like_type", data.likeType);
		// classfy and position are stored here but cursorToAlbums does not read them back (indices
		// 14 and 13).
		values.put("classfy", classfy);
		values.put("position", position);
		values.put("converimage_width", data.coverImageWidth);
		values.put("converimage_height", data.coverImageHeight);
		values.put("news_type", data.kind);
		return values;
	}

	/**
	 * Reads by column index, so the cursor must hold every album column in table order, as a query
	 * with null columns gives. A null cursor gives null and an empty one an empty list; the cursor
	 * is left open for the caller to close.
	 */
	public static List cursorToAlbums(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		List result = new ArrayList();
		while (cursor.moveToNext()) {
			NewsItem2 data = new NewsItem2();
			data.newsId = cursor.getString(1);
			data.title = cursor.getString(2);
			data.coverImageUrl = cursor.getString(3);
			data.albumUrl = cursor.getString(4);
			data.source = cursor.getString(5);
			data.sourceId = cursor.getString(6);
			data.category = cursor.getString(7);
			data.createdTime = cursor.getLong(8);
			data.ups = cursor.getInt(9);
			data.downs = cursor.getInt(10);
			data.comments = cursor.getInt(11);
			data.likeType = cursor.getInt(12);
			data.coverImageWidth = cursor.getInt(15);
			data.coverImageHeight = cursor.getInt(16);
			data.kind = cursor.getInt(17);
			result.add(data);
		}
		return result;
	}

	/**
	 * Unlike the other readers, an empty cursor gives null rather than an empty list. Index 7,
	 * sort, is skipped, and enabled is true only when is_selected equals 1.
	 */
	public static List cursorToClassfys(Cursor cursor) {
		if (cursor == null || cursor.getCount() <= 0) {
			return null;
		}
		List result = new ArrayList<>();
		while (cursor.moveToNext()) {
			ConfigItem data = new ConfigItem();
			data.key = cursor.getString(1);
			data.value = cursor.getString(2);
			data.countryCode = cursor.getString(3);
			data.language = cursor.getString(4);
			data.enabled = cursor.getInt(5) == 1 ? true : false;
			data.fontSize = cursor.getInt(6);
			data.weights = cursor.getInt(8);
			data.type = cursor.getInt(9);
			result.add(data);
		}
		return result;
	}

	/**
	 * Never returns null: a null cursor gives an empty list.
	 */
	public static List cursorToLanguages(Cursor cursor) {
		List result = new ArrayList();
		if (cursor == null) {
			return result;
		}
		while (cursor.moveToNext()) {
			UpdateInfo data = new UpdateInfo();
			data.name = cursor.getString(1);
			data.version = cursor.getString(2);
			data.url = cursor.getString(3);
			data.forceUpdate = cursor.getInt(4) == 1;
			data.downloaded = cursor.getInt(5) == 1;
			result.add(data);
		}
		return result;
	}

	/**
	 * Index 9 must hold a non-null string for split; newsToValues always writes one. Indices 20 to
	 * 25 (position, classfy, list_news_type, is_read, get_time, language) are not read back, and
	 * is_hot comes from index 26.
	 */
	public static List cursorToNews(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		List result = new ArrayList();
		while (cursor.moveToNext()) {
			NewsItem2 data = new NewsItem2();
			data.newsId = cursor.getString(1);
			data.category = cursor.getString(2);
			data.numericId = cursor.getInt(3);
			data.title = cursor.getString(4);
			data.description = cursor.getString(5);
			data.content = cursor.getString(6);
			data.thumbImage = cursor.getString(7);
			data.image = cursor.getString(8);
			data.thumbImages = cursor.getString(9).split("<>");
			data.url = cursor.getString(10);
			data.createdTime = cursor.getLong(11);
			data.source = cursor.getString(12);
			data.sourceId = cursor.getString(13);
			data.recommended = cursor.getInt(14);
			data.kind = cursor.getInt(15);
			data.trackInfo = cursor.getString(16);
			data.newsType = cursor.getString(17);
			data.recommandType = cursor.getString(18);
			data.countryCode = cursor.getString(19);
			data.hot = cursor.getInt(26);
			result.add(data);
		}
		return result;
	}

	/**
	 * Returns 0 after committing every row, -1 as soon as an insert fails and -2 on an exception,
	 * such as a list element that is not a ConfigItem. On -1 and -2 setTransactionSuccessful is
	 * skipped, so the endTransaction in finally rolls back the rows already inserted; an empty
	 * list commits nothing and returns 0.
	 */
	public int insertClassfys(List classfys) {
		try {
			db.beginTransaction();
			for (Object obj : classfys) {
				ConfigItem data = (ConfigItem) obj;
				ContentValues values = classfyToValues(data);
				long result = db.insert(CLASS_FY_TABLE_NAME, null, values);
				if (result == -1) {
					return -1;
				}
			}
			db.setTransactionSuccessful();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return -2;
	}

	/**
	 * Returns 0 on success or -2 on an exception; rows that fail to update inside updateRows are
	 * logged there, not reported here.
	 */
	public int updateClassfySort(List arrays) {
		try {
			ContentValues disableValues = new ContentValues();
			disableValues.put("is_selected", 0);
			disableValues.put("sort", -1);
			ContentValues enableValues = new ContentValues();
			enableValues.put("is_selected", 1);
			// First every category of the selected language is deselected and given sort -1; this
			// runs before the transaction opens, so it is kept even if the loop below fails.
			updateRows(CLASS_FY_TABLE_NAME, disableValues, "language=?",
					new String[] { LanguageManager.getInstance().getSelectLanguage() });
			db.beginTransaction();
			for (int i = 0; i < arrays.size(); i++) {
				ConfigItem data = (ConfigItem) arrays.get(i);
				// enableValues is reused and only sort changes, so for [A, B] A gets is_selected 1
				// and sort 0, B gets 1 and 1, and every other category of the language stays
				// deselected at -1.
				enableValues.put("sort", i);
				updateRows(CLASS_FY_TABLE_NAME, enableValues, "language=? and net_param=?",
						new String[] { LanguageManager.getInstance().getSelectLanguage(), data.key });
				Logger.info("classfy", i + ": " + data.value);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		} finally {
			db.endTransaction();
		}
		return 0;
	}

	/**
	 * Same transaction and 0, -1, -2 contract as insertClassfys, for UpdateInfo elements.
	 */
	public int insertLanguages(List languages) {
		try {
			db.beginTransaction();
			for (Object obj : languages) {
				UpdateInfo data = (UpdateInfo) obj;
				ContentValues values = languageToValues(data);
				long result = db.insert(LANGUAGE_TABLE_NAME, null, values);
				if (result == -1) {
					return -1;
				}
			}
			db.setTransactionSuccessful();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return -2;
	}

	/**
	 * Every item in the batch gets the same classfy, type, position and language values; only the
	 * item fields differ between rows. Same result contract as insertClassfys.
	 */
	public int insertNews(List newss, String classfy, int type, int position, String language) {
		try {
			db.beginTransaction();
			for (Object obj : newss) {
				NewsItem2 data = (NewsItem2) obj;
				ContentValues values = newsToValues(data, classfy, type, position, language);
				long result = db.insert(NEWS_LIST_TABLE_NAME, null, values);
				if (result == -1) {
					return -1;
				}
			}
			db.setTransactionSuccessful();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return -2;
	}

	/**
	 * Same contract as insertClassfys; all rows share the given classfy and position.
	 */
	public int insertNewsShow(List shows, String classfy, int position) {
		try {
			db.beginTransaction();
			for (Object obj : shows) {
				NewsItem2 data = (NewsItem2) obj;
				ContentValues values = showToValues(data, classfy, position);
				long result = db.insert(NEWS_LIST_SHOW_TABLE_NAME, null, values);
				if (result == -1) {
					return -1;
				}
			}
			db.setTransactionSuccessful();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return -2;
	}

	/**
	 * Same contract as insertClassfys, writing album rows with the shared classfy and position.
	 */
	public int insertAlbums(List shows, String classfy, int position) {
		try {
			db.beginTransaction();
			for (Object obj : shows) {
				NewsItem2 data = (NewsItem2) obj;
				ContentValues values = albumToValues(data, classfy, position);
				long result = db.insert(NEWS_ALBUM_LIST_TABLE_NAME, null, values);
				if (result == -1) {
					return -1;
				}
			}
			db.setTransactionSuccessful();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return -2;
	}
}
