/*
 * Fetches one URL's bytes on a dedicated thread and reports the outcome through the owner
 * ImageDownloader's notify methods. When CacheManager already has an image file for the URL, that
 * file is used and no network request is made; otherwise the bytes come from an HTTP GET with size
 * and progress messages along the way. The bytes are written either to directory/fileName or to
 * the image cache. If the weakly held ImageView still exists, owner.loadImage then displays the
 * image. Cancellation works through the thread's interrupt flag, and the owner's downloadThreads
 * entry is removed when run ends.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.widget.ImageView;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadThread extends Thread {
	
	/**
	 * Held weakly so a pending download does not keep the ImageView alive; a cleared reference
	 * just skips the final image load.
	 */
	final WeakReference viewRef;
	final String fileName;
	final String directory;
	final boolean persistent;
	final String url;
	final ImageDownloader owner;
	
	DownloadThread(ImageDownloader owner, String url, boolean persistent, String path, String fileName,
			WeakReference weakReference) {
		this.owner = owner;
		this.url = url;
		this.persistent = persistent;
		this.directory = path;
		this.fileName = fileName;
		this.viewRef = weakReference;
	}
	
	@Override
	public void run() {
		try {
			Context context = NewsLockerApplication.getInstance();
			String cachePath = CacheManager.getImagePath(context, url);
			File cacheFile = new File(cachePath);
			// 缓存文件存在
			if (cacheFile.exists()) {
				// Cache hit: readFileBytes returns null when the read fails, and then no
				// completion message is posted, though the copy and the view load below still run.
				byte[] data = owner.readFileBytes(cacheFile);
				if (data != null) {
					owner.notifyDownloadCompleted(url, true, data.length, data);
				}
				//将文件保存在置顶的路径
				if (persistent) {
					// With persistent set, the cached file is also copied to directory + "/" +
					// fileName.
					CacheManager.copyFile(context, cachePath, directory +"/" +fileName);
				}
				if (viewRef != null) {
					ImageView view = (ImageView) viewRef.get();
					if (view != null) {
						owner.loadImage(context, url, view, false, false);
					}
				}
				return ;
			}
			URL requestURL = new URL(url);
			HttpURLConnection urlConn = (HttpURLConnection)requestURL.openConnection();
	        urlConn.setConnectTimeout(15*1000);
	        urlConn.setReadTimeout(30*1000);
			urlConn.setRequestMethod("GET");
			urlConn.setDoInput(true);
			
			// getResponseCode opens the connection; an interrupt before that point, or any status
			// other than 200, is reported as a failed download.
			if (isInterrupted() || urlConn.getResponseCode() != 200) {
				owner.notifyDownloadCompleted(url, false, 0, null);
				return ;
			}

			int filesize = ImageDownloader.getContentLength(urlConn);
			// A missing or non-positive length becomes 1024, which keeps the percent division
			// below from dividing by zero.
			if (filesize <= 0) {
				filesize = 1024; //default size;
			}
			int totalReadCount = 0;
			owner.notifyFileSize(url, filesize);
			InputStream is = urlConn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final byte[] buf = new byte[1024];
			int count = 0;
			while (!isInterrupted() && (count = is.read(buf)) != -1) {
				baos.write(buf, 0, count);
				if (!isInterrupted()) {
					totalReadCount += count;
					int percent = totalReadCount * 100 / filesize;
					// Out-of-range values are replaced, not clamped: with the 1024 default and
					// 3000 bytes read, 3000*100/1024 = 292, which is reported as 50.
					if (percent > 100 || percent < 0) {
						percent = 50;
					}
					owner.notifyProgress(url, percent);
				} else {
					break;
				}
			}
			urlConn.disconnect();
			// A cancel during the read returns without any completion message; the finally block
			// still drops the map entry.
			if (isInterrupted()) {
				return ;
			}
			if (totalReadCount == 0) {
				owner.notifyDownloadCompleted(url, false, 0, null);
			} else {
				byte[] data = baos.toByteArray();
				// The reported size is filesize, meaning the header value or 1024, not
				// data.length.
				owner.notifyDownloadCompleted(url, true, filesize, data);
				// Persistent downloads are written only to directory/fileName; other downloads go
				// to the image cache directory under CacheManager.sanitizeName(url).
				if (persistent) {
					File dir = new File(directory);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File target = new File(dir, fileName);
					FileOutputStream fos = new FileOutputStream(target);
					fos.write(data, 0, data.length);
					fos.close();
				} else {
					File dir = CacheManager.getImageCacheDir(context);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String cacheFileName = CacheManager.sanitizeName(url);
					File target = new File(dir.getAbsolutePath(), cacheFileName);
					FileOutputStream fos = new FileOutputStream(target);
					fos.write(data, 0, data.length);
					fos.close();
				}
				is.close(); 
				baos.close();
				
				if (viewRef != null) {
					ImageView view = (ImageView) viewRef.get();
					if (view != null) {
						owner.loadImage(context, url, view, false, false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			owner.notifyDownloadCompleted(url, false, 0, null);
			Logger.info("download", "cancel image download!!");
		} finally {
			// Drops this URL's entry from the owner's map on every exit path, including early
			// returns and exceptions.
			owner.downloadThreads.remove(url);
		}
	}
	
}
