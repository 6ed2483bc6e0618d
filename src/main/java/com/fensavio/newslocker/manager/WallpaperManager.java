/*
 * Singleton that tracks wallpapers: built-in names come from a string array resource, downloaded
 * names from a comma-separated preference, and the selected name from its own preference. Bitmaps
 * are decoded on the thread pool, and results, selection and list changes are announced on
 * MessageBus. Downloads go through ImageDownloader and are tracked in pendingDownloads by URL.
 * While any download is pending, the manager subscribes to FILE_DOWNLOAD_COMPLETED, saves
 * successful data under the wallpaper's title, and unsubscribes once the pending list is empty.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.ShareInfo;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.util.BitmapUtils;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.util.ThreadPool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WallpaperManager implements MessageListener {

	/**
	 * Entries have only their title set, taken from R.array.wallpaper_name_list.
	 */
	private List builtinWallpapers;
	/**
	 * Rebuilt from the WALLPAPER_DOWNLOAD_NAME preference by reloadDownloaded; each entry has only
	 * a title.
	 */
	private List downloadedWallpapers;

	Context context = NewsLockerApplication.getInstance();
	private String selectedName;

	/**
	 * Entries whose content URL awaits a download result, matched case-insensitively by
	 * findPending.
	 */
	private List pendingDownloads;

	private static WallpaperManager instance;

	public static WallpaperManager getInstance() {
		if(instance==null){
			instance = new WallpaperManager();
		}
		return instance;
	}

	public WallpaperManager() {
		reloadDownloaded();
		// builtinWallpapers must be loaded before the fallback below reads its first element,
		// which needs a non-empty array resource.
		loadBuiltin();
		pendingDownloads = new ArrayList();
		selectedName = PrefsManager.getInstance().getString(
				"SELECT_WALLPAPER_NAME", "");
		// When no selection is stored, the first built-in wallpaper becomes the selection and is
		// saved.
		if (TextUtils.isEmpty(selectedName)) {
			selectedName = ((ShareInfo) builtinWallpapers.get(0)).title;
			PrefsManager.getInstance().putString("SELECT_WALLPAPER_NAME",
					selectedName);
		}
	}

	public void reloadDownloaded() {
		downloadedWallpapers = new ArrayList();
		String downloadNames = PrefsManager.getInstance().getString(
				"WALLPAPER_DOWNLOAD_NAME", "");
		if (!TextUtils.isEmpty(downloadNames)) {
			// Names are joined by commas, so a stored value of a,b gives two entries titled a and
			// b.
			String[] downloadNameList = downloadNames.split(",");
			for (String downloadName : downloadNameList) {
				ShareInfo build = new ShareInfo();
				build.title = downloadName;
				downloadedWallpapers.add(build);
			}
		}
	}
	private void notifyWallpaperChanged(){
		MessageBus.getInstance().post(MessageType.WALLPAPER_CHANGE, null);
	}

	public List getDownloaded() {
		// Preferences are reread on every call, so the result includes names saved since the last
		// load.
		reloadDownloaded();
		return downloadedWallpapers;
	}

	private void loadBuiltin() {
		String[] builtinList = context.getResources().getStringArray(
				R.array.wallpaper_name_list);
		builtinWallpapers = new ArrayList();
		for (String builtin : builtinList) {
			ShareInfo build = new ShareInfo();
			build.title = builtin;
			builtinWallpapers.add(build);
		}
	}

	public List getAll() {
		List listAll = new ArrayList();
		listAll.addAll(builtinWallpapers);
		listAll.addAll(getDownloaded());
		return listAll;
	}

	public boolean isBuiltin(String name) {
		int index = -1;
		for (int i = 0; i < builtinWallpapers.size(); i++) {
			// Exact, case-sensitive match, unlike isDownloaded, which ignores case.
			if (((ShareInfo) builtinWallpapers.get(i)).title.equals(name)) {
				index = i;
				break;
			}
		}
		if (index > -1) {
			return true;
		}
		return false;
	}

	public boolean isDownloaded(String name) {
		// Checks the cached list without rereading preferences.
		for (ShareInfo wallpaperInfo : (List<ShareInfo>) downloadedWallpapers) {
			if (name.equalsIgnoreCase(wallpaperInfo.title)) {
				return true;
			}
		}
		return false;
	}

	public void removeDownloaded(String name) {
		CacheManager.deleteWallpaper(NewsLockerApplication.getInstance(), name);
		// Rebuilds the comma-joined preference from every other entry; removing b from a,b,c
		// stores a,c.
		String downloadNames = "";
		for (ShareInfo wallpaperInfo : (List<ShareInfo>) downloadedWallpapers) {
			if (!wallpaperInfo.title.equalsIgnoreCase(name)) {
				if (TextUtils.isEmpty(downloadNames)) {
					downloadNames = wallpaperInfo.title;
				} else {
					downloadNames += ("," + wallpaperInfo.title);
				}
			}
		}
		PrefsManager.getInstance().putString("WALLPAPER_DOWNLOAD_NAME", downloadNames);
		// Reload so the in-memory list matches the new preference before listeners are told.
		reloadDownloaded();
		
		notifyWallpaperChanged();
	}

	public void setSelected(String name) {
		selectedName = name;
		PrefsManager.getInstance()
				.putString("SELECT_WALLPAPER_NAME", selectedName);
		notifyWallpaperChanged();
	}

	public String getSelected() {
		return selectedName;
	}

	public Bitmap loadBitmap(String name,int width,int height) {
		int loadImgId = context.getResources().getIdentifier(name,
				"drawable", context.getPackageName());
		// The name is resolved as a drawable of this package and decoded, sampled toward the
		// requested size.
		Bitmap bitmap =  BitmapUtils.decodeSampledResource(context.getResources(), loadImgId, width, height);
		return bitmap;
	}

	public void loadBitmapAsync(final String name,final int width,final int height) {
		ThreadPool.executor.execute(new Runnable() {
			public void run() {
				// Built-in names are drawable resources; any other name is read from the wallpaper
				// cache file.
				if (isBuiltin(name)) {
					Bitmap bitmap = loadBitmap(name, width, height);
					if (bitmap != null) {
						Bundle bundle = new Bundle();
						bundle.putParcelable("bitmap", bitmap);
						bundle.putString("id",name);
						// The bitmap and its name travel in a Bundle under bitmap and id, so
						// receivers can match results to requests.
						MessageBus.getInstance().post(MessageType.WALLPAPER_READ_COMPLETED,bundle);
					}
				} else {
					if (CacheManager.hasWallpaper(context, name)) {
						Bitmap bitmap = BitmapUtils
								.decodeSampledFile(CacheManager
										.getWallpaperFile(context, name), width, height);
						Bundle bundle = new Bundle();
						bundle.putParcelable("bitmap", bitmap);
						bundle.putString("id", name);
						MessageBus.getInstance().post(MessageType.WALLPAPER_READ_COMPLETED, bundle);
					} else {
						// the cached file is gone, so drop the stale entry
						if (isDownloaded(name)) {
							// removeDownloaded also posts WALLPAPER_CHANGE, so listeners can
							// refresh the list.
							removeDownloaded(name);
						}
					}
				}
			}
		});
	}
	
	/**********************************************DOWNLOAD********************************************************/

	public void addDownload(ShareInfo wallpaper) {
		// A null wallpaper is ignored. Subscribing before the download starts keeps its completion
		// from being dispatched before this listener is registered, and a repeated subscribe adds
		// nothing.
		if (wallpaper != null) {
			MessageBus.getInstance().subscribe(MessageType.FILE_DOWNLOAD_COMPLETED,
					WallpaperManager.this);
			ImageDownloader.getInstance().download(wallpaper.content);
			// Completions are matched later by wallpaper.content, the URL given to the downloader.
			pendingDownloads.add(wallpaper);
		}
	}

	/**
	 * Cancels by URL and drops the matching pending entry; it unsubscribes once nothing is
	 * pending, so other pending downloads still get their completion messages.
	 */
	public void removeDownload(String url) {
		if (!TextUtils.isEmpty(url)) {
			ImageDownloader.getInstance().cancelDownload(url);
			// With no matching entry, findPending returns null and the remove changes nothing, but
			// the listener is still unsubscribed if the list is empty.
			dropPending(findPending(url));
		}
	}

	/** Drops a pending entry; completion messages stop once no download is pending. */
	private void dropPending(ShareInfo wallpaper) {
		pendingDownloads.remove(wallpaper);
		if (pendingDownloads.isEmpty()) {
			MessageBus.getInstance().unsubscribe(MessageType.FILE_DOWNLOAD_COMPLETED,
					WallpaperManager.this);
		}
	}
	
	@Override
	public void onReceiveMessage(Message2 message) {
		switch (message.type) {
		case FILE_DOWNLOAD_COMPLETED:
			Bundle bundle = ((Bundle) message.payload);
			String key = bundle.getString("file_url");
			// Only completions whose file_url matches a pending entry are handled; any other
			// completion is ignored.
			if (!TextUtils.isEmpty(key)) {
				ShareInfo wallpaper = findPending(key);
				if (wallpaper != null) {
					// On failure the entry is still removed, and the listener unsubscribed once
					// nothing is pending, so nothing is saved.
					if (bundle.getBoolean("is_success")) {
						byte[] data = bundle.getByteArray("file_data");
						// Data is stored under the wallpaper's title; the list is then reread from
						// preferences and WALLPAPER_CHANGE and WALLPAPER_SAVE_COMPLETED are
						// posted.
						CacheManager.saveWallpaper(NewsLockerApplication.getInstance(),wallpaper.title, data);
						reloadDownloaded();
						notifyWallpaperChanged();
						MessageBus.getInstance().post(MessageType.WALLPAPER_SAVE_COMPLETED, null);
					}
					dropPending(wallpaper);
				}
			}
			break;
		}
	}
	
	private ShareInfo findPending(String key) {
		if (pendingDownloads != null && pendingDownloads.size() > 0) {
			Iterator it = pendingDownloads.iterator();
			while (it.hasNext()) {
				ShareInfo wallpaper = (ShareInfo) it.next();
				// Case-insensitive URL match, and the first matching entry wins.
				if (wallpaper != null && wallpaper.content.equalsIgnoreCase(key)) {
					return wallpaper;
				}
			}
		}
		return null;
	}
	
	public void notifyDeleteStatus() {
		// Posts with no payload.
		MessageBus.getInstance().post(MessageType.WALLPAPER_DELETE_STATUS,null);
	}
}
