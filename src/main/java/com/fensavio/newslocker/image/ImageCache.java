/*
 * Keeps decoded images in two tiers: an in-memory LRU of BitmapDrawables measured in kilobytes,
 * and a DiskLruCache of compressed bitmaps whose file names are MD5 hex digests of the request
 * string. A single instance is shared through the application object, which getInstance fills on
 * first use. The lock object guards the disk cache and the initializing flag.
 * getBitmapFromDiskCache waits on that lock until initDiskCache has run, so something must call
 * initDiskCache, or the params must set initOnCreate, before disk reads can return.
 * addBitmapToCache writes both tiers, while clearCache, flush and close act on the disk tier under
 * the same lock.
 */
package com.fensavio.newslocker.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.fensavio.newslocker.NewsLockerApplication;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImageCache {
	/**
	 * Monitor for diskLruCache and initializing; disk readers wait on it and initDiskCache calls
	 * notifyAll on it.
	 */
	private final Object lock = new Object();

    //默认的图片格式
	static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private LruCache<String, BitmapDrawable> memoryCache;
	private DiskLruCache diskLruCache;
	private ImageCacheParams params;

	private Set reusableBitmaps;
	/**
	 * Starts true, so disk reads block until initDiskCache clears it; clearCache sets it again
	 * while it reopens the cache.
	 */
	private boolean initializing = true;

	private ImageCache(ImageCacheParams params) {
		init(params);
	}

    /**
     * 获取单一实例
     *
     * @return ImageCache
     */
	public static ImageCache getInstance(Context context) {

        // Builds the cache on the first call and stores it on the application object, so later
        // calls get the same instance; the memory tier is given a tenth of the heap, capped by
        // ImageCacheParams.
        NewsLockerApplication app = NewsLockerApplication.getInstance();
        ImageCache cache = app.getImageCache();
        if (cache == null) {
            ImageCacheParams cacheParams = new ImageCacheParams(context, "image");
            cacheParams.setMemCacheSizePercent(0.1f);
            cache = new ImageCache(cacheParams);
            app.setImageCache(cache);
        }
        return cache;
	}

    /**
     * 初始化缓存参数
     *
     * @param cacheParams
     */
	private void init(ImageCacheParams cacheParams) {
		this.params = cacheParams;
        //初始化内存缓存
		if (params.memCacheEnabled) {
			if (ImageStorage.hasHoneycomb())
				reusableBitmaps = Collections
						.synchronizedSet(new HashSet());
			// Both the capacity and each entry's size are in kilobytes, to match sizeOf.
			memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
				@Override
				protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
					// Runs on eviction, on explicit remove and when put replaces an entry, and
					// clears the cached flag that addBitmapToCache set.
					if (CachedBitmapDrawable.class.isInstance(oldValue))
						((CachedBitmapDrawable) oldValue)
								.setCached(false);
				}

				@Override
				protected int sizeOf(String key,
						BitmapDrawable drawable) {
                    // Rounds down to kilobytes, so a 100x100 ARGB_8888 bitmap of 40000 bytes
                    // counts as 39. Anything under 1024 bytes would count as 0, so it counts as 1
                    // and every entry still uses capacity.
                    int bitmapSize = getBitmapSize(drawable) / 1024;
					return bitmapSize == 0 ? 1 : bitmapSize;
				}
			};
		}

        //初始化硬盘缓存
		if (cacheParams.initOnCreate)
			initDiskCache();
	}

    /**
     * 初始化磁盘缓存
     */
	public void initDiskCache() {
		File cacheDir;
		synchronized (lock) {
			// Opens only when no cache is open, so repeated calls leave a working cache alone.
			if (diskLruCache == null || diskLruCache.isClosed()) {
                //获取磁盘缓存目录文件
				File diskCacheDir = params.diskCacheDir;
                //硬盘缓存开启并且目录不为空
				if (params.diskCacheEnabled && diskCacheDir != null) {
					cacheDir = diskCacheDir;
					if (!cacheDir.exists())
						cacheDir.mkdirs();
                    //判断当前剩余大小 只有够用才会使用硬盘缓存
					long availableSpace = ImageStorage.getUsableSpace(cacheDir);
					// Opens only when usable space exceeds the whole disk budget, 52428800 bytes
					// by default; otherwise diskLruCache stays null and the disk tier is skipped.
					if (availableSpace > params.diskCacheSize) {
						try {
                            //硬盘缓存
							diskLruCache = DiskLruCache.open(cacheDir, 1, 1,
									params.diskCacheSize);
						} catch (IOException e) {
                            //出现异常将硬盘缓存路径置空
							params.diskCacheDir = null;
							Log.e("ImageCache", "initDiskCache - " + e);
						}
					}
				}
			}
			// Cleared and signalled whether or not a disk cache was opened, so waiting readers
			// wake up and find a null cache instead of waiting forever.
			initializing = false;
			lock.notifyAll();
		}
	}

    /**
     * 将 Bitmap 保存到缓存
     *
     * @param data
     * @param bitmapDrawable
     */
	public void addBitmapToCache(String data, BitmapDrawable bitmapDrawable) {
		if (data == null || bitmapDrawable == null)
			return;

        //将 Bitmap 保存到内存缓存
		if (memoryCache != null) {
			// The drawable is marked as cached before it enters the LRU, and entryRemoved clears
			// the mark when it leaves.
			if (CachedBitmapDrawable.class.isInstance(bitmapDrawable))
				((CachedBitmapDrawable) bitmapDrawable)
						.setCached(true);
			memoryCache.put(data, bitmapDrawable);
		}
        //将 Bitmap 保存到磁盘缓存
		synchronized (lock) {
			DiskLruCache.Editor editor;
			if (diskLruCache != null) {
				final String key = hashKeyForDisk(data);
				OutputStream out = null;
				try {
					// An entry that already exists is kept as it is: its stream is closed only to
					// release the snapshot, and nothing is rewritten.
					DiskLruCache.Snapshot snapshot = diskLruCache
							.get(key);
					if (snapshot != null) {
						snapshot.getInputStream(0).close();
					} else {
						// edit returns null while another edit of the same key is open, and in
						// that case this write is skipped.
						editor = diskLruCache.edit(key);
						if (editor != null) {
							out = editor.newOutputStream(0);
							final BitmapDrawable drawable = bitmapDrawable;
							// Uses the params' format and quality, PNG at 100 by default, and
							// commits only after compress returns.
							drawable.getBitmap().compress(
									params.compressFormat,
									params.compressQuality, out);
							editor.commit();
							out.close();
						}
					}
				} catch (IOException e) {
					Log.e("ImageCache", "addBitmapToCache - " + e);
				} catch (Exception e) {
					Log.e("ImageCache", "addBitmapToCache - " + e);
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}
	}

    /**
     * 通过 key 获取缓存
     *
     * @param data
     * @return BitmapDrawable
     */
	public BitmapDrawable getBitmapFromMemCache(String data) {
		BitmapDrawable memValue = null;

		if (!TextUtils.isEmpty(data) && memoryCache != null) {
			memValue = memoryCache.get(data);
		}

		return memValue;
	}

	/** The memory LRU itself, handed out by ImageWorker.getMemoryCache. */
	LruCache<String, BitmapDrawable> getMemoryCache() {
		return memoryCache;
	}

    /**
     * 从磁盘缓存中获取 Bitmap
     *
     * @param data
     * @return Bitmap
     */
	public Bitmap getBitmapFromDiskCache(String data) {
		if (TextUtils.isEmpty(data))
			return null;
		final String key = hashKeyForDisk(data);
		Bitmap bitmap = null;
		InputStream in = null;

		synchronized (lock) {
            //等待磁盘缓存创建完成
			while (initializing) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (diskLruCache != null) {
				try {
					DiskLruCache.Snapshot snapshot = diskLruCache
							.get(key);
					if (snapshot != null) {
						in = snapshot.getInputStream(0);
						if (in != null) {
							// Decoding goes through the snapshot's file descriptor, so the stream
							// must be a FileInputStream. Any failure, including a failed cast, is
							// logged and gives null. Both requested dimensions are
							// Integer.MAX_VALUE, and the lock is held during the decode, so disk
							// writes wait for it to finish.
							FileInputStream fis = (FileInputStream) in;
							FileDescriptor fd = fis.getFD();
							bitmap = ImageWorker.decodeSampledBitmapFromDescriptor(
									fd, Integer.MAX_VALUE,
									Integer.MAX_VALUE, this);
						}
					}
				} catch (Throwable e) {
					Log.e("ImageCache", "getBitmapFromDiskCache - " + e);
				} finally {
					try {
						if (in != null)
							in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return bitmap;
	}

    /**
     * 清除所有缓存
     */
	public void clearCache() {
		if (memoryCache != null) {
			memoryCache.evictAll();
		}

		synchronized (lock) {
			// Readers block while the disk cache is deleted and reopened. If there was no open
			// cache, nothing is reopened and readers are not held.
			if (diskLruCache != null && !diskLruCache.isClosed()) {
				initializing = true;
				try {
					diskLruCache.delete();
				} catch (IOException e) {
					Log.e("ImageCache", "clearCache - " + e);
				}
				diskLruCache = null;
				// The lock is reentrant, so initDiskCache can take it again here. It recreates the
				// directory if needed, reopens the cache and clears initializing.
				initDiskCache();
			}
		}
	}

    /**
     * 刷新磁盘缓存文件
     */
	public void flush() {
		synchronized (lock) {
			if (diskLruCache != null) {
				try {
					diskLruCache.flush();
				} catch (IOException e) {
					Log.e("ImageCache", "flush - " + e);
				}
			}
		}
	}

    /**
     * 关闭磁盘缓存文件
     */
	public void close() {
		synchronized (lock) {
			if (diskLruCache != null) {
				try {
					if (!diskLruCache.isClosed()) {
						diskLruCache.close();
						// Set to null so that a later initDiskCache opens a new cache;
						// initializing stays false, so reads made after close return null without
						// waiting.
						diskLruCache = null;
					}
				} catch (IOException e) {
					Log.e("ImageCache", "close - " + e);
				}
			}
		}
	}

    /**
     * 移除内存缓存中指定的图片
     *
     * @param context
     * @param data
     */
	public void removeBitmap(Context context, String data) {
        //删除内存缓存
		if (!TextUtils.isEmpty(data)) {
			if (memoryCache != null) {
				// Fetched before it is removed so its bitmap can still be recycled; remove
				// triggers entryRemoved first. Any view still drawing this drawable is then left
				// with a recycled bitmap.
				BitmapDrawable drawable = memoryCache
						.get(data);
				memoryCache.remove(data);
				if (drawable != null) {
					Bitmap bitmap = drawable.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
	}

    /**
     * 根据 url 生成唯一的 key
     *
     * @param key
     * @return String
     */
	public static String hashKeyForDisk(String key) {
		try {
            //采用 MD5 计算摘要
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, and a null key throws here. MD5 gives 16
			// bytes, which become a 32-character lowercase hex name.
			digest.update(key.getBytes());
			return bytesToHexString(digest.digest());
		} catch (NoSuchAlgorithmException e) {
            //采用默认的 hashCode() 方法
			String cacheKey = String.valueOf(key.hashCode());
			return cacheKey;
		}
	}

    /**
     * 字节数组转十六进制字符串
     *
     * @param bytes
     * @return String
     */
	private static String bytesToHexString(byte[] bytes) {
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps the signed byte to 0 through 255: byte -1 gives "ff", and
			// byte 10 gives "a", which is padded to "0a", so every byte becomes exactly two
			// characters.
			final String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}

    /**
     * 获取 Bitmap 的大小 占用内存的字节数
     *
     * @param value
     * @return Integer
     */
	@TargetApi(19)
	public static int getBitmapSize(BitmapDrawable value) {
		Bitmap bitmap = value.getBitmap();
		// On API 19 and later this uses the full allocation, which can exceed the pixel size when
		// a bitmap is reused. Otherwise it uses getByteCount, or else row bytes times height, for
		// example 400 x 100 = 40000 for a 100-pixel-square ARGB_8888 image.
		if (ImageStorage.hasKitKat())
			return bitmap.getAllocationByteCount();
		if (ImageStorage.hasHoneycombMR1()) {
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}

/********
 * Usage: ImageCache.getInstance(context);
 *********/
