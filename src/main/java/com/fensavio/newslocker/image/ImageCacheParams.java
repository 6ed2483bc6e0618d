/*
 * Holds the settings that ImageCache reads when it is built: the memory budget in kilobytes, the
 * disk budget in bytes, the compression format and quality, the switches for each tier, and the
 * cache directory.
 */
package com.fensavio.newslocker.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.fensavio.newslocker.util.Logger;

import java.io.File;

public class ImageCacheParams {

    //内存缓存大小
    public int memCacheSize = 1024 * 5; // 5MB

    //磁盘缓存大小
    public int diskCacheSize = 1024 * 1024 * 50; // 50MB

    //缓存图片的格式
	public Bitmap.CompressFormat compressFormat = ImageCache.DEFAULT_COMPRESS_FORMAT;

    //将图片压缩的质量
    public int compressQuality = 100;

    //开启内存缓存
	public boolean memCacheEnabled = true;

    //开启硬盘缓存
	public boolean diskCacheEnabled = true;

    //新建缓存时自动初始化
	public boolean initOnCreate = false;

    //缓存文件的文件夹
	public File diskCacheDir;

        public ImageCacheParams(Context context, String cacheName) {
            diskCacheDir = ImageStorage.getDiskCacheDir(context, cacheName);
        }

    /**
     * 设置内存缓存的大小
     *
     * @param percent (0.01 - 0.8)
     */
	public void setMemCacheSizePercent(float percent) {
		if (percent < 0.01f || percent > 0.8f) {
			throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
		}
		// Takes a fraction of the maximum heap, in kilobytes, capped at 15360. A 64 MB heap at 0.1
		// gives round(6710886.4 / 1024) = 6554, while a 256 MB heap gives 26214, which is cut to
		// 15360.
		memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        Logger.verbose("ImageCache", "cache size:" + memCacheSize);
        if (memCacheSize > 15*1024) {
            memCacheSize = 15*1024;
        }
        Logger.verbose("ImageCache", "after cache size:" + memCacheSize);
	}
}
