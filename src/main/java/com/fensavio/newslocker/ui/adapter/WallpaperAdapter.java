/*
 * Lays out wallpaper thumbnails in a three-column grid and appends a full-width footer cell. When
 * the list length is not a multiple of three, blank cells pad the last row. In mode 1 thumbnails
 * load from item URLs and show a download badge until the wallpaper is stored; otherwise they load
 * from built-in resources or cached files, mark the selected wallpaper, and in delete mode make
 * deletable cells swing and show a delete button. getCount recomputes itemTotal, which getView and
 * the swing animation read, so the count must be taken before views are requested.
 */
package com.fensavio.newslocker.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.ShareInfo;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.image.ImageLoadListener;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.image.RecyclingImageView;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.WallpaperManager;
import com.fensavio.newslocker.ui.view.component.NewProgressView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class WallpaperAdapter extends BaseAdapter {

	private Context context;
	private int itemWidth;
	private int itemHeight;
	private int itemSlotHeight;
	private int itemTotal;
	private int mode;
	List items = null;
	private boolean loadingMore = false;
	private boolean loading = false;
	private boolean deleteMode = false;
	private View footView;
	private NewProgressView footProgress;
	private float density = 0.0f;

	public WallpaperAdapter(Context c,int m) {
		mode = m;
		context = c;
		
		// Three columns with four 11 dp gaps. For example, a 1080 px wide screen where 11 dp is 33
		// px gives (1080 - 132) / 3 = 316 px.
		itemWidth = (((context.getResources().getDisplayMetrics().widthPixels) - DeviceUtils.dpToPx(context, 11.0f) * 4) / 3);
		// Keeps a 322:482 aspect ratio: 316 px wide becomes 316 * 482 / 322 = 473 px tall.
		itemHeight = itemWidth * 482 / 322;
		// Adds 16 dp under the image for the slot, e.g. 473 + 48 = 521 px when 16 dp is 48 px.
		itemSlotHeight = itemHeight+ DeviceUtils.dpToPx(context, 16.0f);
		
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (metrics != null) {
			density = metrics.density;
		}
	}
	
	public void setItems(List data) {
		items = data;
	}

	@Override
	public int getCount() {

		if (items == null || items.size() == 0) {
			itemTotal = 0;
		} else {

			// item间隔
			int x = items.size() % 3;
			// For example, 7 items give x = 1 and gapCount = 2, so 7 + 2 + 1 = 10 cells: positions
			// 7 and 8 are blanks and 9 is the footer. With 6 items, gapCount is 0 and position 6
			// is the footer.
			int gapCount = (3 - x) % 3;
			// foot 占一个bar
			itemTotal = items.size() + gapCount + 1;
		}

		return itemTotal;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the data are blanks or the footer. These are plain views with no holder
		// tag.
		if (position >= items.size()) {
			if (position == (itemTotal - 1)) {	
				// 添加foot
				if(loadingMore)
				{
					// The footer is rebuilt on each call, and createFootView replaces footProgress
					// with the new view's progress bar.
					footView = createFootView();
					convertView = footView;
					AbsListView.LayoutParams param = new AbsListView.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, AbsListView.LayoutParams.WRAP_CONTENT);
					footView.setLayoutParams(param);
				}
				else
				{
					footView = new View(context);
					convertView = footView;
					// Without a pending load the footer is only a 16 dp spacer across the full
					// width.
					AbsListView.LayoutParams param = new AbsListView.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, DensityUtil.dpToPx(16));
					footView.setLayoutParams(param);
				}
				
			} else {
				// 添加item填充
				convertView = new View(context);
				// Blanks are 5 px shorter than a real slot, so the height check below never reuses
				// them as wallpaper cells.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemWidth, itemSlotHeight - 5);
				convertView.setLayoutParams(param);
			}

		} else {
			WallpaperViewHolder holder = null;

			// Fill items
			if (convertView == null
					|| (convertView != null && (itemSlotHeight > convertView
							.getHeight()))) {
				holder = new WallpaperViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.wallpaper_item_layout, null,
								false);

				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						itemWidth, itemSlotHeight);
				convertView.setLayoutParams(param);

				holder.image = (RecyclingImageView) convertView.findViewById(R.id.ivImage);
				holder.icon = (RecyclingImageView) convertView.findViewById(R.id.ivIcon);
				holder.deleteButton = (RecyclingImageView) convertView.findViewById(R.id.ivDelete);

				convertView.setTag(holder);
			} else {
				holder = (WallpaperViewHolder) convertView.getTag();
			}

			ShareInfo info = (ShareInfo) items.get(position);

			if (info != null && holder != null) {
				
				if(mode ==1){
					boolean downloaded = WallpaperManager.getInstance().isDownloaded(info.title);
					
					if(downloaded){
						holder.icon.setVisibility(View.GONE);	
					}else{
						holder.icon.setVisibility(View.VISIBLE);
						holder.icon.setImageResource(R.drawable.wallpaper_download);
					}
					
					// The URL tag lets the load callback check that this view still shows the same
					// item.
					holder.image.setTag(info.url);
					
					final long  start=System.currentTimeMillis();
					
					// A weak reference means the pending load does not keep a recycled or detached
					// view alive.
					final WeakReference<RecyclingImageView> reference = new WeakReference<RecyclingImageView>( holder.image );
					ImageLoader.getInstance().load(info.url,
							holder.image,itemWidth,itemHeight,R.drawable.wallpaper_default_bg,false,false, new ImageLoadListener() {
								@Override
								public void onImageLoaded(BitmapDrawable d, Object tag) {
									try{
										String url=(String) tag;
										
										RecyclingImageView reve = (RecyclingImageView) reference.get();
										Logger.debug("wallpaper", "!!loadImage finish");
										if (reve != null) {
											String key = (String) reve.getTag();
											
											Logger.debug("wallpaper", "loadImage over" + String.valueOf(System.currentTimeMillis()-start));
											
											// The view may have been recycled for another URL
											// while the load ran, so the drawable is applied only
											// if the tag still matches.
											if(url.equalsIgnoreCase(key)){
												if(d!=null){
													Logger.debug("detail", "!!loadImage setImage:"+url);
													
													
													Bitmap bmp =d.getBitmap();
													if (bmp != null && !bmp.isRecycled()) {
														reve.setNeedAnim(false);
														reve.setImageDrawable(d);
													}
												}
											}
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							});
				}else{
					this.loadWallpaper(info.title,holder.image);
					
					// The selection badge and the delete button depend on the manager's current
					// selection, so both are reset on every bind.
					if(WallpaperManager.getInstance().getSelected().equalsIgnoreCase(info.title)){
						holder.icon.setVisibility(View.VISIBLE);	
						holder.icon.setImageResource(R.drawable.wallpaper_select);
					}
					else
					{
						holder.icon.setVisibility(View.GONE);	
					}
					
					// Built-in wallpapers and the selected wallpaper never get a delete button or
					// swing; every other case hides the button and stops any animation left on a
					// recycled view.
					if (deleteMode && !WallpaperManager.getInstance().isBuiltin(info.title))
					{
						if (!WallpaperManager.getInstance().getSelected().equalsIgnoreCase(info.title)) 
						{
							holder.deleteButton.setVisibility(View.VISIBLE);
							// The button's tag carries the title, so the shared click handler
							// knows which wallpaper to remove.
							holder.deleteButton.setTag(info.title);
							holder.deleteButton.setOnClickListener(new View.OnClickListener() 
							{	
								@Override
								public void onClick(View v) 
								{
									String key = (String) v.getTag();
									WallpaperManager.getInstance().removeDownloaded(key);
									
									// Refills the list, which the fragment shares, from the manager
									// after deletion, before refreshing.
									items.clear();
									items.addAll(WallpaperManager.getInstance().getAll());
									
									if (v.getParent() != null)
									{
										((View)v.getParent()).clearAnimation();
									}
									
									notifyDataSetChanged();
								}
							});
							
							startSwingAnimation(convertView);
						}
						else 
						{
							holder.deleteButton.setVisibility(View.GONE);
							convertView.clearAnimation();
						}
					}
					else
					{
						holder.deleteButton.setVisibility(View.GONE);
						convertView.clearAnimation();
					}
				}
			}
		}

		return convertView;
	}
	
	private void loadWallpaper(String key,ImageView imageView)
	{
		if(WallpaperManager.getInstance().isBuiltin(key))
		{
			// Built-in wallpapers are loaded by their key directly, and downloaded ones by the
			// path of their cached file.
			ImageLoader.getInstance().load(key, imageView, itemWidth, itemHeight, R.drawable.wallpaper_default_bg,false,0,null,5,false,false);
		}
		else
		{
			File file = CacheManager.getWallpaperFile(context, key);
			
			ImageLoader.getInstance().load(file.getAbsolutePath(), imageView, itemWidth, itemHeight, R.drawable.wallpaper_default_bg,false,0,null,4,false,false);
		}
	}
	
	public void clearItems(){
		if (items != null) {
			items.clear();
		}
	}

	public void setLoading(boolean b) {
		loading = b;

		// While loading is true, the footer is hidden and its progress is stopped; clearing the
		// flag shows the footer and starts the progress again. Both changes need a footer built
		// through createFootView.
		if (loading) {
			if (footView != null && footProgress != null) {
				footView.setVisibility(View.GONE);
				footProgress.setLoading(false);
			}
		} else {
			if (footView != null && footProgress != null) {
				footView.setVisibility(View.VISIBLE);
				footProgress.setLoading(true);
			}
		}
	}
	
	public void setLoadingMore(boolean more)
	{
		// The footer form is chosen in getView, so the list is refreshed to rebuild it.
		loadingMore = more;
		notifyDataSetChanged();
	}
	
	public void setDeleteMode(boolean m)
	{
		deleteMode = m;
		// deleteEnabled is read by the swing listeners, so turning delete mode off also ends the
		// running animation loops.
		deleteEnabled = m;
		notifyDataSetChanged();
	}
	
	public boolean isDeleteMode()
	{
		return deleteMode;
	}

	public boolean isLoading() {
		return loading;
	}

	private View createFootView(){
		
		FrameLayout layout =(FrameLayout) LayoutInflater.from(context).inflate(R.layout.news_list_foot, null);
		
		footProgress = (NewProgressView) layout.findViewById(R.id.foot_progress_bar);
		footProgress.setLoading(true);
		
		return layout;
	}
	
	/**
	 * Checked at the end of each swing half; while it is true the two rotations keep alternating.
	 */
	boolean deleteEnabled = false;
	private int rotateCounter;
	private void startSwingAnimation(final View view)
	{
		float angle = 0.5f;
		rotateCounter = itemTotal;
		// The phase comes from itemTotal, so every cell bound in one pass swings in the same
		// direction. For example, itemTotal 10 gives 10 % 5 = 0 and an angle of 0.5; a remainder
		// of 1 or 3 gives -0.5.
		int tmp = rotateCounter++ % 5;
		
		switch (tmp) 
		{
			case 0:
				angle = 0.5f;
				break;
			case 1:
				angle = -0.5f;
				break;
			case 2:
				angle = 0.5f;
				break;
			case 3:
				angle = -0.5f;
				break;
			case 4:
				angle = 0.5f;
				break;
		}
		
		// Each half turns by twice the angle (from +0.5 to -0.5 degrees, or back) over 180 ms.
		final RotateAnimation rotat1 = new RotateAnimation(angle, -angle, itemWidth * density / 2, itemHeight * density / 2);
		final RotateAnimation rotat2 = new RotateAnimation(-angle, angle, itemWidth * density / 2, itemWidth * density / 2);

		rotat1.setDuration(180);
		rotat2.setDuration(180);

		rotat1.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0) 
			{
		
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) 
			{
		
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) 
			{
				if (deleteEnabled) 
				{					
					// Resetting before the next half lets this animation object start again when
					// the other half ends.
					rotat1.reset();
					
					view.startAnimation(rotat2);
				}
			}
		});

		rotat2.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0) 
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) 
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) 
			{
				if (deleteEnabled) 
				{					
					rotat2.reset();
	
					view.startAnimation(rotat1);
				}
			}
		});
		
		view.startAnimation(rotat1);
	}
	
}
