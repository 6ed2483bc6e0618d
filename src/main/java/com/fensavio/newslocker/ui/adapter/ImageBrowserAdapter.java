/*
 * Feeds a ViewPager image browser with one PhotoView page per image. In mode 1 pages are
 * NewsDetailItemBean items with large and small URLs; in mode 2 they are URL strings, with
 * headCount extra pages before them and tailCount after. createPage shows a disk-cached image at
 * once or else a placeholder, and setPrimaryItem loads the page in focus from the disk cache, the
 * memory-cached thumbnail, a download or a thumbnail fetch. The PhotoView tag holds page state:
 * modeOne once a cached full image is loading, modeTwo while the failure icon shows, modeZero
 * otherwise. The loading flag lets only one load start at a time.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.common.ModeCodes;
import com.fensavio.newslocker.bean.NewsDetailItemBean;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.image.ImageLoadListener;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.ImageDownloader;
import com.fensavio.newslocker.manager.WallpaperCache;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserAdapter extends PagerAdapter{

	Context context;
    private List newsItems ; //新闻数据集
    private List imageUrls ; //网络图片数据集合
    private int mode;
    private String tag = "imagebrowser";
    private String sourceTitle;
    private String sourceUrl;
    private int sourceKind;
    /**
     * Page whose thumbnail load failed; -1 matches no page. setPrimaryItem shows the failure icon
     * directly for it.
     */
    int failedPosition = -1;
    private int currentPosition = -1;
    private int headCount = 0;
    private int tailCount = 0;
    /**
     * Only affects the single page at headCount when mode 2 has no URL list; true leaves it blank
     * instead of showing the failure icon.
     */
    private boolean showPlaceholder = false;
    /**
     * Set true when setPrimaryItem starts a load; cleared by createPage, destroyItem, a cache hit
     * or the thumbnail callback.
     */
    boolean loading;
    
    public ImageBrowserAdapter(Context context) {
        this.context = context;
    }
    
    
	public void setNewsData(List list,int mode) {
		this.newsItems = list;
		this.mode = mode;
	}
	
	public void setImageData(List list,int mode,int headCount,int tailCount) {
		this.imageUrls = list;
		this.mode = mode;
		this.headCount = headCount;
		this.tailCount = tailCount;
	}
	
	public void setSource(String sourceTitle,String sourceUrl,int sourceKind){
		this.sourceTitle = sourceTitle;
		this.sourceUrl = sourceUrl;
		this.sourceKind = sourceKind;
	}
	
	public void setShowPlaceholder(boolean show) {
		this.showPlaceholder = show;
	}
	
	 @Override  
	    public int getCount() {  
		 // Example in mode 2: 5 URLs, headCount 1, tailCount 1 give 7 pages, and page p shows URL
		 // p - 1. A null list in mode 2 still gives 1 + headCount + tailCount pages; any other
		 // mode or a null mode 1 list gives 0.
		 if(mode==1&&newsItems!=null){
			 return newsItems.size();
		 }else if(mode==2&&imageUrls!=null){
			 return imageUrls.size() + headCount + tailCount;
		 }else if(mode==2) {
			 return 1 + headCount + tailCount;
		 }
		 return 0;
	    }  

	
    @Override  
    public void destroyItem(ViewGroup container,int position, Object object){  
    	Logger.debug(tag, "destroyItem position"+position);
         // The view leaves the container first, then its drawable is cleared before any recycle.
         container.removeView((View) object);  
         PhotoView photoView = (PhotoView)((View)object).findViewById(R.id.photo_view);
         BitmapDrawable bitmapDrawable = (BitmapDrawable)photoView.getDrawable();
         photoView.setImageDrawable(null);
         if (bitmapDrawable!=null) {
        	final Bitmap bitmap = bitmapDrawable.getBitmap();
            Integer integerMode = (Integer)photoView.getTag();
        	// Only a modeOne bitmap, loaded from the disk cache, is recycled; the shared wallpaper
        	// placeholder and memory-cache thumbnails are left alone.
        	if(bitmap!=null&&!bitmap.isRecycled()&&integerMode!=null&&integerMode.equals(ModeCodes.modeOne)){
        		// Resetting the tag stops the same bitmap from being scheduled for recycle twice.
        		photoView.setTag(ModeCodes.modeZero);
        		// The recycle runs 200 ms later on the application's poster rather than here.
        		NewsLockerApplication.postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				bitmap.recycle();
        			}
				}, 200);
        		Logger.info("imagebrowser", "recyle bitmap!!");   		
        	}
         }
         // Clearing the flag lets the next focused page start its own load.
         loading = false;
    }  
  
    @Override  
    public Object instantiateItem(ViewGroup container, int position){  
        View view = (View) createPage(container, position);
        return view;  
    }  

    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        return (view == object);  
    } 

    @Override  
    public int getItemPosition(Object object) {  
        // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;  
    }
    
    public View createPage(ViewGroup container,final int position){
    	// A fresh page clears the flag so setPrimaryItem can load it.
    	loading = false;
    	View view = LayoutInflater.from(context).inflate(R.layout.image_browser_item_layout, container, false);  
         
        // PagerAdapter requires instantiateItem to add its page to the container itself.
        container.addView(view);  
        final PhotoView photoView = (PhotoView)view.findViewById(R.id.photo_view);
        
        // A tap anywhere on the image posts the close-animation message.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View tappedView, float x, float y) {
				MessageBus.getInstance().post(MessageType.NEWS_IMAGE_BROWSER_CLOSE_ANIM, null);
			}
		});
        
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View tappedView, float x, float y) {
				MessageBus.getInstance().post(MessageType.NEWS_IMAGE_BROWSER_CLOSE_ANIM, null);
			}
		});
         
        // Matches pages with no URL: every page in mode 2 with a null list, the page at headCount
        // - 1, and the last page when tailCount > 0. With a null list in mode 2 the first clause
        // short-circuits before imageUrls.size(). Example: headCount 1, tailCount 1, 5 URLs make
        // pages 0 and 6 come back empty.
        if ((mode==2&&imageUrls==null)||(headCount > 0 && position == headCount - 1)
        		|| (tailCount > 0 && position == imageUrls.size() - 1 + headCount + tailCount)) {
        	if (position == headCount && photoView != null && !showPlaceholder) {
        		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_image_browser_failed);
         		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
         		photoView.setScaleType(ScaleType.CENTER);
         		photoView.setImageDrawable(bitmapDrawable);
         		photoView.setTag(ModeCodes.modeTwo);
        	}
         	return view;
         }	
        // Default state for a real image page until a load settles it.
        photoView.setTag(ModeCodes.modeZero);
        photoView.setScaleType(ScaleType.FIT_CENTER);
        
        String url = null;
        if(mode==1){
        	url = ((NewsDetailItemBean)this.newsItems.get(position)).largeUrl; //大图下载地址
        } else {
        	url = (String)this.imageUrls.get(position - headCount);
        }
        // Only a file already in the disk cache is shown here; any network load waits for
        // setPrimaryItem.
        String cachePath = CacheManager.getImagePath(context, url);
        if((new File(cachePath)).exists()){
        	photoView.setTag(ModeCodes.modeOne);
        	ImageDownloader.getInstance().loadImage(context, url, photoView, false, false);
        } else {
        	   // Without a cached file the wallpaper card bitmap is the placeholder, replaced in
        	   // mode 1 by the thumbnail if the memory cache has it.
        	   Bitmap bitmap = WallpaperCache.getInstance().getCardBitmap();
         	   photoView.setImageDrawable(new BitmapDrawable(bitmap));
        	if (mode == 1) {
                   BitmapDrawable bd = ImageLoader.getInstance().getMemoryCache().get(((NewsDetailItemBean)this.newsItems.get(position)).smallUrl);
                   if(bd!=null){
                	   photoView.setImageDrawable(bd);
                   }
        	}
           
        }
      
        return view;
    }
    
    
	/**
	 * The ViewPager calls this for the page in focus, repeatedly, so each step must tolerate being
	 * run again on the same page.
	 */
	@Override
	public void setPrimaryItem(View container, final int position, Object obj) {
		Logger.debug(tag, "setPrimaryItem  执行了--");
		
		final View view = (View)obj;  
        if (view == null) {
        	return;
        }
        
    	final PhotoView photoView = (PhotoView)view.findViewById(R.id.photo_view);
	
    	// A page already loading its cached full image needs nothing more.
    	if(photoView.getTag()!=null&&photoView.getTag().equals(ModeCodes.modeOne)){
    		return;
    	}
    	String url = null;
        if ((mode==2&&imageUrls==null)||(headCount > 0 && position == headCount - 1)
        		|| (tailCount > 0 && position == imageUrls.size() - 1 + headCount + tailCount)) {
        	if (position == headCount && photoView != null && !showPlaceholder) {
        		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_image_browser_failed);
         		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
         		photoView.setScaleType(ScaleType.CENTER);
         		photoView.setImageDrawable(bitmapDrawable);
         		photoView.setTag(ModeCodes.modeTwo);
        	}
        	return;
        }
    	
        // A page whose thumbnail failed shows the failure icon without retrying.
        if (position == failedPosition) {
        	
    		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_image_browser_failed);
     		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
     		photoView.setScaleType(ScaleType.CENTER);
     		photoView.setImageDrawable(bitmapDrawable);
     		photoView.setTag(ModeCodes.modeTwo);
     		return;
        }
        
        // Stops a second load starting while one is still running.
        if (loading) {
        	return;
        }
        loading = true;
        // The failure icon from an earlier attempt is swapped for the placeholder before retrying.
        if (photoView.getTag() != null && photoView.getTag().equals(ModeCodes.modeTwo)) {
        	
        	Bitmap bitmap = WallpaperCache.getInstance().getCardBitmap();
        	BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
         	photoView.setImageDrawable(bitmapDrawable);
        }
		
        photoView.setTag(ModeCodes.modeZero);
        photoView.setScaleType(ScaleType.FIT_CENTER);
        if (mode == 1) {
            url = ((NewsDetailItemBean)this.newsItems.get(position)).largeUrl; //大图下载地址
        } else {
        	url = (String)this.imageUrls.get(position - headCount);
        }
        
        // An empty or null URL cannot be loaded, so the failure icon is shown.
        if (TextUtils.isEmpty(url)) {
        	Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_image_browser_failed);
     		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
     		photoView.setScaleType(ScaleType.CENTER);
     		photoView.setImageDrawable(bitmapDrawable);
     		return;
        }
        
        // A disk-cache hit hides the loading indicator and loads at once, with nothing fetched.
        String cachePath = CacheManager.getImagePath(context, url);
        if((new File(cachePath)).exists()){
        	MessageBus.getInstance().post(MessageType.IMAGE_BROWSER_LOADING_HIDE, null);
        	photoView.setTag(ModeCodes.modeOne);
        	ImageDownloader.getInstance().loadImage(context, url, photoView, false, false);
        	loading = false;
        	return;
        }
        
        // Set when the thumbnail came from memory, so the placeholder does not replace it.
        boolean jumpIt = false;
        if(mode == 1){
            BitmapDrawable bd = ImageLoader.getInstance().getMemoryCache().get(((NewsDetailItemBean)this.newsItems.get(position)).smallUrl);
            if(bd!=null){
         	   photoView.setImageDrawable(bd);
         	  jumpIt = true;
         	  loading = false;
            }
            else{
          	   // With no thumbnail in memory and no network, the failure icon is shown.
          	   if (position == failedPosition || !NetworkUtils.isNetworkAvailable(context)) {
              		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_image_browser_failed);
              		bd= new BitmapDrawable(bitmap);
              		photoView.setScaleType(ScaleType.CENTER);
              		photoView.setImageDrawable(bd);
              		photoView.setTag(ModeCodes.modeTwo);
              		return;
              	}
          	
            }
         }
        
     	if (!jumpIt) {
     		Bitmap bitmap = WallpaperCache.getInstance().getCardBitmap();
         	BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
          	photoView.setImageDrawable(bitmapDrawable);
     	}     	
     	
    		// The full image is downloaded in mode 2 always, and in mode 1 only on wifi with
    		// loadFlag 1. Otherwise the thumbnail is fetched.
    		if ("wifi".equals(NetworkUtils.getNetworkType(context))&&mode==1&&((NewsDetailItemBean)this.newsItems.get(position)).loadFlag == 1 || mode == 2) {
    			// Mode 2 shows the loading indicator and calls download(url) with no view; mode 1
    			// passes a weak reference, so the download does not keep a destroyed page alive.
    			if (mode == 2) {
    				MessageBus.getInstance().post(MessageType.IMAGE_BROWSER_LOADING_SHOW, null);
    				ImageDownloader.getInstance().download(url);
                } else {
        		WeakReference<PhotoView> imageBigRefrecence=new WeakReference<PhotoView>(photoView);
			    ImageDownloader.getInstance().startDownload(url, false, null, null, imageBigRefrecence);
                }
	    	}else if(loading){
	    		if(newsItems!=null){
	    			ImageLoader.getInstance().loadImage(((NewsDetailItemBean)this.newsItems.get(position)).smallUrl, photoView, 0, 0, 0, new ImageLoadListener() {
						
						@Override
						public void onImageLoaded(BitmapDrawable drawable, Object tag) {
							if (drawable != null) {
								// A thumbnail never replaces a page already switched to its cached
								// full image.
								if (photoView.getTag() != null && !photoView.getTag().equals(ModeCodes.modeOne)) {
									photoView.setImageDrawable(drawable);
								}
							} else {
								// Remembering the page makes later focus on it show the failure
								// icon straight away.
								failedPosition = position;
								Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_image_browser_failed);
								BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
								photoView.setScaleType(ScaleType.CENTER);
								photoView.setImageDrawable(bitmapDrawable);
							}
							loading = false;
						}
					});
	    		}
	    	}
    }


	/**
	 * A value of -1 clears the mark, since no page has that index.
	 */
	public void setFailedPosition(int failedPosition) {
		this.failedPosition = failedPosition;
	}


	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	} 
	
	
}
