/*
 * Supplies wallpaper bitmaps from one shared instance: fixed-size renderings of the default
 * background, the user's selected wallpaper, and a blurred copy of it. The selected name comes
 * from the SELECT_WALLPAPER_NAME preference. It is resolved first as a drawable resource, then as
 * a downloaded file known to CacheManager, and otherwise as the first entry of
 * wallpaper_name_list. The blurred copy is also saved through CacheManager, so it can be loaded
 * instead of rebuilt. recycleBitmaps frees everything, and the getters rebuild on demand.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.util.BitmapUtils;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;

/**
 * Holds lazily built wallpaper bitmaps; each getter rebuilds its bitmap when it is null or has
 * been recycled, so recycleBitmaps() can free them at any time; the selected one also when another
 * wallpaper has been chosen.
 */
public class WallpaperCache {

	private static WallpaperCache instance;

	public static WallpaperCache getInstance() {
		if (instance == null) {
			instance = new WallpaperCache(NewsLockerApplication.getInstance());
		}
		return instance;
	}

	private Bitmap newsListBitmap;
	private Bitmap cardBitmap;
	private Bitmap thumbBitmap;
	private Bitmap selectedBitmap;
	private String selectedBitmapName;
	private Resources resources;
	private Context context;

	/**
	 * Keeps the given context; getInstance passes the application object.
	 */
	public WallpaperCache(Context context) {
		this.context = context;
		this.resources = this.context.getResources();
	}

	public Bitmap getNewsListBitmap() {
		if (newsListBitmap == null || newsListBitmap.isRecycled()) {
			// Sized from the news_list_image dimen resources, though a BitmapDrawable's own bitmap
			// is returned unscaled (see createBitmapFromDrawable).
			newsListBitmap = createBitmapFromDrawable(resources.getDrawable(R.drawable.wallpaper_default_bg),
					(int)context.getResources().getDimension(R.dimen.news_list_image_width), 
					(int)context.getResources().getDimension(R.dimen.news_list_image_height));
		}
		return newsListBitmap;
	}

	public Bitmap getCardBitmap() {
		if (cardBitmap == null || cardBitmap.isRecycled()) {
			// Sizes are raw pixels and, like the others, apply only when the drawable is not a
			// BitmapDrawable.
			cardBitmap = createBitmapFromDrawable(resources.getDrawable(R.drawable.wallpaper_default_bg), 325, 192);
		}
		return cardBitmap;
	}

	public Bitmap getThumbBitmap() {
		if (thumbBitmap == null || thumbBitmap.isRecycled()) {
			thumbBitmap = createBitmapFromDrawable(resources.getDrawable(R.drawable.wallpaper_default_bg), 100, 200);
		}
		return thumbBitmap;
	}

	public Bitmap getSelectedBitmap() {
		String chosenName = PrefsManager.getInstance().getString("SELECT_WALLPAPER_NAME", "");
		// Also rebuilt when the preference differs from the last name used; selectedBitmapName
		// stores the preference value even when a fallback wallpaper is decoded below.
		if (selectedBitmap == null || selectedBitmap.isRecycled() || !chosenName.equals(selectedBitmapName)) {
			selectedBitmapName = chosenName;
			String[] wallpaperNames = context.getResources().getStringArray(R.array.wallpaper_name_list);
			String wallpaperName = PrefsManager.getInstance().getString("SELECT_WALLPAPER_NAME", "");
			if (TextUtils.isEmpty(wallpaperName)) {
				// With no selection yet, the first name in wallpaper_name_list is decoded, sampled
				// against screen width for both dimensions.
				wallpaperName = wallpaperNames[0];
				int resourceId = context.getResources().getIdentifier(wallpaperName, "drawable",
						context.getPackageName());
				// 设置默认桌面皮肤
				selectedBitmap = BitmapUtils.decodeSampledResource(context.getResources(), resourceId,
						DensityUtil.getScreenWidth(), DensityUtil.getScreenWidth());
			} else {
				int resourceId = context.getResources().getIdentifier(wallpaperName, "drawable",
						context.getPackageName());
				Logger.verbose("wallpaper", "wallpaper select:" + wallpaperName + " resid:" + resourceId);
				// For a name with no drawable resource, the downloaded file is used if
				// CacheManager has one, sampled to full screen width and height.
				if (resourceId == 0 && CacheManager.hasWallpaper(context, wallpaperName)) {
					selectedBitmap = BitmapUtils.decodeSampledFile(
							CacheManager.getWallpaperFile(context, wallpaperName),
							DensityUtil.getScreenWidth(),
							DensityUtil.getScreenHeight());
					Logger.warn("ZSR","选择网络壁纸:"+wallpaperName);
				} else {
					// A name that is neither a resource nor a cached file falls back to the first
					// list entry.
					if (resourceId == 0) {
						wallpaperName = wallpaperNames[0];
					}
					resourceId = context.getResources().getIdentifier(wallpaperName, "drawable",
							context.getPackageName());
					selectedBitmap = BitmapUtils.decodeSampledResource(context.getResources(), resourceId,
							DensityUtil.getScreenWidth(),
							DensityUtil.getScreenWidth());
					Logger.warn("ZSR","选择内置壁纸:"+wallpaperName);
				}
			}
		}
		return selectedBitmap;

	}
	
	Bitmap blurredBitmap;
	/**
	 * Unlike the other getters, only a null field triggers a rebuild, so a new selection shows up
	 * only after recycleBitmaps clears the field.
	 */
	public Bitmap getBlurredBitmap(){
		String wallpaperName = PrefsManager.getInstance().getString("SELECT_WALLPAPER_NAME", "");
		if (blurredBitmap != null) {
			return blurredBitmap;
		} else {
			// First tries a previously saved blur stored under the wallpaper name plus "_guass".
			blurredBitmap = CacheManager.loadWallpaperBitmap(context, wallpaperName+"_guass");
			if (blurredBitmap == null) {
				String[] wallpaperNames = context.getResources().getStringArray(R.array.wallpaper_name_list);
				int resourceId = context.getResources().getIdentifier(wallpaperName, "drawable",
						context.getPackageName());
				Bitmap temp = null;
				if (resourceId == 0 && CacheManager.hasWallpaper(context, wallpaperName)) {
					// Decodes at one sixteenth of screen size, so a 1080x1920 screen gives a
					// 67x120 sampling target and the blur works on a small image.
					temp = BitmapUtils.decodeSampledFile(
							CacheManager.getWallpaperFile(context, wallpaperName),
							DensityUtil.getScreenWidth() / 16, DensityUtil.getScreenHeight() / 16);
				} else {
					if (resourceId == 0) {
						wallpaperName = wallpaperNames[0];
					}
					resourceId = context.getResources().getIdentifier(wallpaperName, "drawable",
							context.getPackageName());
					temp = BitmapUtils.decodeSampledResource(context.getResources(), resourceId,
							DensityUtil.getScreenWidth() / 16, DensityUtil.getScreenWidth() / 16);
				}
				// Blurs the small image, then center-crops the result up to full screen size.
				blurredBitmap = BitmapUtils.blurBitmap(context, temp, 75);
				blurredBitmap = BitmapUtils.centerCrop(blurredBitmap, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight(), true);
				// Saved under wallpaperName, which at this point is the first list entry when the
				// fallback branch was taken.
				CacheManager.saveBitmap(context, wallpaperName+"_guass", blurredBitmap);
				// The small decoded image is recycled only after the blurred, cropped copy has
				// been stored.
				if( temp != null){
					temp.recycle();
				}
				Logger.debug("ZSR","保存高斯模糊壁纸-------");
			}
			return blurredBitmap;
		}
		

		
	}

	/**
	 * Recycles and nulls every cached bitmap so each getter rebuilds on its next call; any
	 * exception is printed and swallowed.
	 */
	public synchronized void recycleBitmaps() {
		try {
			Logger.debug("resource", "!!bitmap recycle");
			if (newsListBitmap != null) {
				if (!newsListBitmap.isRecycled()) {
					newsListBitmap.recycle();
				}
				newsListBitmap = null;
			}
			if (cardBitmap != null) {
				if (!cardBitmap.isRecycled()) {
					cardBitmap.recycle();
				}
				cardBitmap = null;
			}
			if (thumbBitmap != null) {
				if (!thumbBitmap.isRecycled()) {
					thumbBitmap.recycle();
				}
				thumbBitmap = null;
			}
			if (selectedBitmap != null) {
				if (!selectedBitmap.isRecycled()) {
					selectedBitmap.recycle();
				}
				selectedBitmap = null;
			}
			
			if (blurredBitmap != null) {
				if (!blurredBitmap.isRecycled()) {
					blurredBitmap.recycle();
				}
				blurredBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A BitmapDrawable yields its existing bitmap and width and height are ignored; any other
	 * drawable is drawn into a new RGB_565 bitmap of that size, which has no alpha channel.
	 */
	public static Bitmap createBitmapFromDrawable(Drawable drawable, int width, int height) {
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

}
