/*
 * Caches news data in the app's SQLite database: languages, categories ("classfy" rows), paged
 * news lists, article detail text, read and shown markers, album lists and key/value settings.
 * Most public methods wrap NewsDatabase calls, print any exception and return null, false, "" or
 * -1 instead of throwing. Three row counts are loaded when the instance is built and kept in
 * fields; two of them are bumped by inserts and recounted after deletes. The replace methods
 * delete a matching slice of rows and then insert the new list, so the delete must run first. Text
 * put into selection strings goes through sqlString so quotes are escaped.
 */
package com.fensavio.newslocker.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.util.SerialExecutor;
import com.fensavio.newslocker.database.NewsDatabase;

import java.util.List;

public class NewsCache {
	private Context context;
	NewsDatabase database;
	private static NewsCache instance;

	/**
	 * Row count of fly_news_detail; incremented by each successful insertNewsDetail and recounted
	 * after pruning, so it can briefly run ahead of the table.
	 */
	public int newsDetailSize;
	/**
	 * Row count of fly_news_list_show, set only by loadNewsListSize when the instance is built.
	 */
	private int newsListSize;
	/**
	 * Row count of fly_news_list_read; incremented per successful insertNewsRead and recounted by
	 * clearReadNews.
	 */
	private int readNewsListSize;
	/**
	 * Lazily creates the shared instance; synchronized so two threads calling at once cannot each
	 * build one and run the count queries twice.
	 */
	public static synchronized NewsCache getInstance() {
		if (instance == null) {
			instance = new NewsCache();
		}
		return instance;
	}
	
	/**
	 * Runs three count queries on the calling thread, so the database singleton must be usable
	 * before the first getInstance call.
	 */
	public NewsCache() {
		context = NewsLockerApplication.getInstance();
		database = NewsDatabase.getInstance();
		loadCounts();
	}
	
	// Quotes a value as an SQL string literal; null becomes 'null'
	private static String sqlString(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Each loader reads count(_id) from column 0; if the cursor is null or empty, the field keeps
	 * its previous value.
	 */
	private void loadCounts() {
		loadNewsListSize();
		loadNewsDetailSize();
		loadReadNewsListSize();
	}
	
	private void loadNewsListSize() {
		Cursor cursor = null;
		try {
			cursor = database.queryTable("fly_news_list_show", 
					new String[] {"count(_id)"}, 
					null, null, null);
			if(cursor != null && cursor.moveToNext()) {
				newsListSize = cursor.getInt(0);
			}
			Logger.debug("news", "!!mNewsListSize:" + newsListSize);
			if(cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadReadNewsListSize() {
		Cursor cursor = null;
		try {
			cursor = database.queryTable("fly_news_list_read", 
					new String[] {"count(_id)"}, 
					null, null, null);
			if(cursor != null && cursor.moveToNext()) {
				readNewsListSize = cursor.getInt(0);
			}
			Logger.debug("news", "!!mReadNewsListSize:" + readNewsListSize);
			if(cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Package-private so the pruning task in insertNewsDetail can recount from the executor thread
	 * after its delete.
	 */
	final void loadNewsDetailSize() {
		Cursor cursor = null;
		try {
			cursor = database.queryTable("fly_news_detail", 
					new String[] {"count(_id)"}, 
					null, null, null);
			if(cursor != null && cursor.moveToNext()) {
				newsDetailSize = cursor.getInt(0);
			}
			Logger.debug("news", "!!mNewsDetailSize:" + newsDetailSize);
			if(cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The finally block closes the cursor only after cursorToLanguages has returned, so the list
	 * is fully built from open rows; null on any exception.
	 */
	public List getLanguages() {
		Cursor cursor = null;
		try {
			cursor = database.queryTable("fly_language", null, null, null, null);
			return NewsDatabase.cursorToLanguages(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}		
		return null;
	}
	
	/**
	 * Maps columns 1 to 5 of the first row with is_selected=1 to name, version, url and two 0/1
	 * flags; null when no row is selected.
	 */
	public UpdateInfo getSelectedLanguage() {
		Cursor cursor = null;
		try {
			cursor = database.queryTable("fly_language", 
					null, "is_selected=1", null, null);
			if(cursor != null && cursor.moveToNext()) {
				UpdateInfo info = new UpdateInfo();
				info.name = cursor.getString(1);
				info.version = cursor.getString(2);
				info.url = cursor.getString(3);
				info.forceUpdate = cursor.getInt(4) == 1;
				info.downloaded = cursor.getInt(5) == 1;
				return info;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Same column mapping as getSelectedLanguage, but for the row flagged is_default=1.
	 */
	public UpdateInfo getDefaultLanguage() {
		Cursor cursor = null;
		try {
			cursor = database.queryTable("fly_language", 
					null, "is_default=1", null, null);
			
			if(cursor != null && cursor.moveToNext()) {
				UpdateInfo info = new UpdateInfo();
				info.name = cursor.getString(1);
				info.version = cursor.getString(2);
				info.url = cursor.getString(3);
				info.forceUpdate = cursor.getInt(4) == 1;
				info.downloaded = cursor.getInt(5) == 1;
				return info;
			}
			
			// No default yet: fall back to the selected language and make it the default
			UpdateInfo info = getSelectedLanguage();
			if(info != null) {
				// setDefaultLanguage matches the net_param column against this name value, so the
				// fallback only sticks when the two columns hold the same text for that row.
				setDefaultLanguage(info.name);
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * All categories of one language, ordered by the sort column ascending; null on error.
	 */
	public List getClassfiesByLanguage(String language) {
		Cursor cursor = null;
		try {
			cursor = database.queryTable("fly_classfy", null, 
					"language= " + sqlString(language), null, 
					"sort asc");
			return NewsDatabase.cursorToClassfys(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}		
		return null;
	}
	
	/**
	 * Same as getClassfiesByLanguage but limited to rows with is_selected=1.
	 */
	public List getSelectedClassfies(String language) {
		Cursor cursor = null;
		try {
			cursor = database.queryTable("fly_classfy", null, 
					"language= " + sqlString(language) + " and " +
					"is_selected=1", null, 
					"sort asc");
			return NewsDatabase.cursorToClassfys(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}		
		return null;
	}
	
	/**
	 * Position and list type are bound as arguments; category and language filters are added only
	 * when non-empty, so an empty value matches every row. Example: classfy "", language "en",
	 * paging 2, myClassfy 0 gives position=? and list_news_type=? and language='en' with arguments
	 * "2" and "0".
	 */
	public List getNewsList(String classfy, int myClassfy, int paging, String language) {
		Cursor cursor = null;
		try {
			String selection = "position=? "
					+ " and " + "list_news_type=? ";
			if(!TextUtils.isEmpty(classfy)) {
				selection += " and classfy=" + sqlString(classfy);
			}
			if(!TextUtils.isEmpty(language)) {
				selection += " and language=" + sqlString(language);
			}
			cursor = database.queryTable("fly_news_list", null, selection, 
					new String[]{String.valueOf(paging), String.valueOf(myClassfy)}, "_id asc");
			return NewsDatabase.cursorToNews(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Returns column 2 of the first detail row whose stringid matches, or null when none exists.
	 */
	public String getNewsContent(String stringId) {
		Cursor cursor = null;
		try {
			cursor = database.queryTable("fly_news_detail", null, "stringid=" + sqlString(stringId), 
					null, null);
			if(cursor != null && cursor.moveToNext()) {
				return cursor.getString(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Hands the list to updateClassfySort and returns its result, or -1 if it throws.
	 */
	public int updateLanguages(List languages) {
		int ret = -1;
		try {
			ret = database.updateClassfySort(languages);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Null or empty input returns -1 without touching the database; otherwise the result of
	 * insertClassfys.
	 */
	public int insertLanguages(List languages, String code) {
		int ret = -1;
		if(languages == null || languages.size() == 0) {
			return ret;
		}
		try {
			ret = database.insertClassfys(languages);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns -1 for null or empty input or on an exception, and 0 otherwise; the insert result
	 * itself is not returned.
	 */
	public int replaceClassfiesByLanguage(List classfys, String language) {
		int ret = 0;
		if(classfys == null || classfys.size() == 0) {
			return -1;
		}
		try {
			// Read before the delete, because the delete removes this language's category rows
			// that the current selection was drawn from.
			List select = ClassfyManager.getInstance().getSelectedClassfies();
			database.deleteRows("fly_classfy", "language=" + sqlString(language), 
					null);
			insertLanguages(classfys, language);
			if(select != null && select.size() > 0) {
				Logger.info("clasfy", "updateClassfyByLanguage, select size:" + select.size());
				// Reapplies the captured selection to the freshly inserted rows.
				ClassfyManager.getInstance().saveSelectedClassfies(select, true, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * The empty-input check comes before the delete, so an empty list leaves the existing
	 * languages in place.
	 */
	public int replaceLanguages(List languages) {
		int ret = -1;
		if(languages == null || languages.size() == 0) {
			return ret;
		}
		try {
			database.deleteRows("fly_language", null, null);
			ret = database.insertLanguages(languages);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * First clears is_selected on every row, then sets it on rows whose net_param matches; returns
	 * the second update's row count, so 0 means no language is selected afterwards.
	 */
	public int selectLanguage(String language) {
		int ret = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("is_selected", 0);
			
			ContentValues values2 = new ContentValues();
			values2.put("is_selected", 1);
			
			database.updateRows("fly_language", values, null, null);
			ret = database.updateRows("fly_language", values2, 
					"net_param=" + sqlString(language), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Same two-step clear-then-set as selectLanguage, applied to is_default.
	 */
	public int setDefaultLanguage(String language) {
		int ret = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("is_default", 0);
			
			ContentValues values2 = new ContentValues();
			values2.put("is_default", 1);
			
			database.updateRows("fly_language", values, null, null);
			ret = database.updateRows("fly_language", values2, 
					"net_param=" + sqlString(language), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Null or empty list returns -1; otherwise the result of NewsDatabase.insertNews.
	 */
	public int insertNewsList(List newsList, String classfy, int myClassfy, int paging, String language) {
		int ret = -1;
		if(newsList == null || newsList.size() == 0) {
			return ret;
		}
		try {
			ret = database.insertNews(newsList, classfy, myClassfy, paging, language);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Builds the same slice as getNewsList with the numbers written inline, deletes it, then
	 * inserts. An empty newsList still deletes the slice and then returns -1.
	 */
	public int replaceNewsList(List newsList, String classfy, int myClassfy, int paging, String language) {
		int ret = -1;
		try {
			String selection = "position=" + String.valueOf(paging)
					+ " and " + "list_news_type=" + String.valueOf(myClassfy);
			if(!TextUtils.isEmpty(classfy)) {
				selection += " and classfy=" + sqlString(classfy);
			}
			if(!TextUtils.isEmpty(language)) {
				selection += " and language=" + sqlString(language);
			}
			database.deleteRows("fly_news_list", selection, null);
			ret = insertNewsList(newsList, classfy, myClassfy, paging, language);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * On a positive row id, bumps the count; once it passes 100, a pruning task goes to the
	 * SerialExecutor. Example: the 101st insert queues a delete of rows with time below now minus
	 * 3,600,000 ms, then a recount. If every row is newer than an hour the count stays above 100
	 * and each later insert queues another prune.
	 */
	public int insertNewsDetail(String stringId, String content) {
		int ret = -1;
		try {
			ContentValues values = NewsDatabase.detailToValues(stringId, content);
			long id = database.insertRow("fly_news_detail", values);
			if(id > 0) {
				newsDetailSize++;
				if(newsDetailSize > 100) {
					SerialExecutor.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							// Drop cached details older than one hour
							long time = System.currentTimeMillis() - 1000 * 60*60;
							database.deleteRows("fly_news_detail", 
									"time<" + String.valueOf(time),
									null);
							loadNewsDetailSize();
						}
					});
				}
				// 0 only when insertRow returned a positive id; a failed insert keeps -1 and
				// leaves the count unchanged.
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Builds the row with readToValues; a positive id bumps readNewsListSize and yields 0,
	 * otherwise -1.
	 */
	public int insertNewsRead(NewsItem2 news, String classfy, int mode) {
		int ret = -1;
		try {
			ContentValues values = NewsDatabase.readToValues(news, classfy, mode);
			long id = database.insertRow("fly_news_list_read", values);
			if(id > 0) {
				readNewsListSize++;
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Stores the clearing time in preferences before deleting every read row and recounting; no
	 * try block here, so database errors reach the caller.
	 */
	public void clearReadNews() {
		PrefsManager.getInstance().putLong("delete_readnews_database_time", System.currentTimeMillis());
		database.deleteRows("fly_news_list_read", null, null);
		loadReadNewsListSize();
	}

	/**
	 * Null or empty list returns -1; otherwise the result of NewsDatabase.insertNewsShow.
	 */
	public int insertNewsShow(List newsList, String classfy, int type) {
		int ret = -1;
		if(newsList == null || newsList.size() == 0) {
			return ret;
		}
		try {
			ret = database.insertNewsShow(newsList, classfy, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * True when any show row matches both stringid and classfy; false when none match or the query
	 * throws.
	 */
	public boolean isNewsShown(String stringId, String classfy) {
		boolean ret = false;
		Cursor cursor = null;
		try {
			cursor = database.queryTable("fly_news_list_show", 
					null, "stringid= " + sqlString(stringId) + " and " + "classfy= " + sqlString(classfy), 
					null, null);
			if(cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
	
	/**
	 * Same check as isNewsShown, against the read table.
	 */
	public boolean isNewsRead(String stringId, String classfy) {
		boolean ret = false;
		Cursor cursor = null;
		try {
			cursor = database.queryTable("fly_news_list_read", 
					null, "stringid= " + sqlString(stringId) + " and " + "classfy= " + sqlString(classfy), 
					null, null);
			if(cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
	
	/**
	 * Returns deleteRows' result directly; with no try block, exceptions reach the caller.
	 */
	public int deleteNewsShowByClassfy(String classfy) {
		int ret = -1;
		ret = database.deleteRows("fly_news_list_show", "classfy = " + sqlString(classfy), null);
		return ret;
	}
	
	/**
	 * Upsert: queries the key first, then updates if a row exists or inserts otherwise. The update
	 * path returns a row count, the insert path the new row id cast to int; -1 on error.
	 */
	public int saveSetting(String key, String value) {
		int ret = -1;
		try {
			ContentValues values = NewsDatabase.settingToValues(key, value);
			Cursor cursor = database.queryTable("fly_settings", 
					null, "key=" + sqlString(key), null, null);
			if(cursor != null && cursor.getCount() > 0) {
				cursor.close();
				ret = database.updateRows("fly_settings", values, "key=" + sqlString(key), null);
			}else {
				if(cursor != null) {
					cursor.close();
				}
				ret = (int) database.insertRow("fly_settings", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Returns column 2 of the matching row, or "" when the key is absent or the query fails.
	 */
	public String getSetting(String key) {
		String setting = "";
		Cursor cursor = null;
		try {
			cursor = database.queryTable("fly_settings", 
					null, "key=" + sqlString(key), null, null);
			if(cursor != null && cursor.moveToNext()) {
				setting = cursor.getString(2);
			}
			if(cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			setting = "";
		}
		return setting;
	}
	
	/**
	 * The type argument is bound to the position column; a classfy filter is added only when
	 * non-empty.
	 */
	public List getNewsAlbumList(String classfy, int type) {
		Cursor cursor = null;
		try {
			String selection = "position=? ";
			if(!TextUtils.isEmpty(classfy)) {
				selection += " and classfy=" + sqlString(classfy);
			}
			cursor = database.queryTable("fly_news_album_list", null, selection, 
					new String[]{String.valueOf(type)}, "_id asc");
			return NewsDatabase.cursorToAlbums(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Only inserts; deleting the old rows is done by replaceNewsAlbumListByClassfy before it calls
	 * here.
	 */
	public int replaceNewsAlbumList(List news, String classfy, int type) {
		int ret = -1;
		if(news == null || news.size() == 0) {
			return ret;
		}
		try {
			ret = database.insertAlbums(news, classfy, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Deletes the rows for this position and optional category, then inserts; an empty list
	 * deletes them and then returns -1.
	 */
	public int replaceNewsAlbumListByClassfy(List news, String classfy, int type) {
		int ret = -1;
		try {
			String selection = "position=" + String.valueOf(type);
			if(!TextUtils.isEmpty(classfy)) {
				selection += " and classfy=" + sqlString(classfy);
			}
			database.deleteRows("fly_news_album_list", selection, null);
			ret = replaceNewsAlbumList(news, classfy, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Deletes every news list row; no count field tracks this table.
	 */
	public void clearNewsList() {
		try {
			database.deleteRows("fly_news_list", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every detail row but does not recount, so newsDetailSize keeps its old value until
	 * the next loadNewsDetailSize.
	 */
	public void clearNewsDetail() {
		try {
			database.deleteRows("fly_news_detail", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
