/*
 * Shared singleton that starts and cancels per-URL DownloadThreads and keeps them in
 * downloadThreads keyed by URL. It broadcasts size, progress and completion as Bundles through
 * MessageBus, all under the key file_url. It also queues ImageLoadTasks on ThreadPool.executor to
 * show a cached image in a view. DownloadThread calls back into the package-private notify
 * methods, readFileBytes and loadImage, and removes its own map entry when it finishes.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fensavio.newslocker.util.ThreadPool;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class ImageDownloader {

	private static ImageDownloader instance;
	
	public static ImageDownloader getInstance() {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		return instance;
	}
	
	/**
	 * Maps each URL to the Thread downloading it; entries are added in startDownload and removed
	 * by cancelDownload or when the thread ends.
	 */
	HashMap downloadThreads = new HashMap();
	
	public void download(String url) {
		startDownload(url, false, null, null, null);
	}
	
	public void startDownload(String url, boolean persistent, String path, String fileName, WeakReference weakReference) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Posted before the duplicate check, so a repeated request for a URL that is already
		// running still broadcasts 0 percent.
		notifyProgress(url, 0);
		if (downloadThreads.containsKey(url)) {
			Thread thread = (Thread) downloadThreads.get(url);
			// A live, non-interrupted thread for this URL means the request is dropped; a finished
			// or cancelled thread is replaced.
			if (thread != null && thread.isAlive() && !thread.isInterrupted()) {
				return;
			}
		}
		Thread thread = new DownloadThread(this, url, persistent, path, fileName, weakReference);
		thread.start();
		downloadThreads.put(url, thread);
	}
	
	public void cancelDownload(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (downloadThreads.containsKey(url)) {
			Thread thread = (Thread) downloadThreads.get(url);
			if (thread != null && thread.isAlive()) {
				// Only sets the interrupt flag, which DownloadThread checks before connecting and
				// between reads.
				thread.interrupt();
			}
			downloadThreads.remove(url);
		}
	}
	
	final void notifyProgress(String imageUrl, int percent) {
		Bundle data = new Bundle();
		data.putString("file_url", imageUrl);
		data.putInt("progress", percent);
		MessageBus.getInstance().post(MessageType.FILE_DOWNLOAD_CHANGE, data);
	}
	
	final void notifyFileSize(String imageUrl, int fileSize) {
		Bundle data = new Bundle();
		data.putString("file_url", imageUrl);
		data.putInt("file_size", fileSize);
		MessageBus.getInstance().post(MessageType.FILE_DOWNLOAD_SIZE, data);
	}
	
	/**
	 * On failure, data is null and file_size is 0.
	 */
	final void notifyDownloadCompleted(String url, boolean isSuccess, int fileSize, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putString("file_url", url);
		bundle.putBoolean("is_success", isSuccess);
		bundle.putInt("file_size", fileSize);
		bundle.putByteArray("file_data", data);
		MessageBus.getInstance().post(MessageType.FILE_DOWNLOAD_COMPLETED, bundle);
	}
	
	public static int getContentLength(HttpURLConnection connect) {
		int contentLength = -1;
		try {
			// Content-Range takes precedence: for "bytes 0-499/1234" the text after "/" gives
			// 1234, while a value such as "*" fails to parse and is caught, leaving -1.
			String contentRange = connect.getHeaderField("Content-Range");
			if (!TextUtils.isEmpty(contentRange)) {
				int index = contentRange.indexOf("/");
				if (index >= 0) {
					contentLength = Integer.valueOf(contentRange.substring(index+1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Falls back to Content-Length; a missing header makes Integer.valueOf throw, which is
		// caught, so -1 is returned.
		if (contentLength == -1) {
			try {
				contentLength = Integer.valueOf(connect.getHeaderField("Content-Length"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return contentLength;
	}
	
	/**********************加载接口*******************/
	public void loadImage(Context context, String url, ImageView view, boolean loadFromNet, boolean hideLoading) {
		// Empty URLs and null views are ignored; loadFromNet reaches ImageLoadTask as its
		// scaleToScreen flag, and the task runs on ThreadPool.executor.
		if (!TextUtils.isEmpty(url) && view != null) {
			ThreadPool.executor.execute(new ImageLoadTask(this, context, url, loadFromNet, view, hideLoading));
		}
	}
	
	/**
	 * Reads the whole file in 8 KB chunks; returns null if opening or reading throws, and closes
	 * the stream in every case.
	 */
	byte[] readFileBytes(File file) {
		byte[] data = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    byte[] fbuf = new byte[8192];
		    int len = 0;
		    while ((len = fis.read(fbuf, 0, 8192)) != -1) {
		        baos.write(fbuf, 0, len);
		    }
		    data = baos.toByteArray();
		    baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}
}
