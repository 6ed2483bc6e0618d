/*
 * Caches the three image views of an inflated wallpaper cell.
 */
package com.fensavio.newslocker.ui.adapter;

import com.fensavio.newslocker.image.RecyclingImageView;

class WallpaperViewHolder {
	RecyclingImageView image;

	RecyclingImageView icon;
	
	RecyclingImageView deleteButton;
}
