/*
 * Loads an album's detail for a view, preferring the copy stored in NewsCache and sending a
 * PictureDetailRequest when nothing is stored. The view is treated as an AlbumDetailContentView if
 * it is one and as an ImageBrowserView otherwise. Either way, the work goes ahead only while the
 * view's current news id still equals expectedNewsId, so a view that has moved to another item
 * gets nothing. Cached JSON is parsed and posted to the view through AlbumDetailDelivery or
 * BrowserAlbumDetailDelivery, and any exception is printed and swallowed.
 */
package com.fensavio.newslocker.manager;

import android.text.TextUtils;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.AlbumDetailBean;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.request.NewsJsonParser;
import com.fensavio.newslocker.request.PictureDetailRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.ui.view.newsdetail.AlbumDetailContentView;
import com.fensavio.newslocker.ui.view.newsdetail.ImageBrowserView;

final class LoadAlbumDetailTask
    implements Runnable
{

    /**
     * Id used both to look up cached content and to build the network request.
     */
    final String newsId;

    final ResponseCallback view;

    /**
     * Id the view must still report for a request to be sent or a result delivered; it is compared
     * with equals, so a null value throws and ends in the catch block.
     */
    final String expectedNewsId;

    @Override
    public void run()
    {
        AlbumDetailBean detail = null;
        
        // Built before the cache lookup so either branch can use it: it is sent directly on a
        // miss, or handed to the delivery on a hit.
        PictureDetailRequest detailrequest = PictureDetailRequest.create(newsId, view);
        try 
        {
            String s = NewsCache.getInstance().getNewsContent(newsId);
            if(TextUtils.isEmpty(s)) {
                // Any view that is not an AlbumDetailContentView is cast to ImageBrowserView, so
                // any other callback type throws ClassCastException, which the catch below prints.
                if(view instanceof AlbumDetailContentView) {
                    String contentNewsId = ((AlbumDetailContentView)view).getNewsId();
                    if(expectedNewsId.equals(contentNewsId)) {
                        detailrequest.send();
                    }
                } else {
                    String browserNewsId = ((ImageBrowserView)view).getNewsId();
                    if(expectedNewsId.equals(browserNewsId)){
                    	detailrequest.send();
                    }
                }
            } else {
            	if(view instanceof AlbumDetailContentView) {
                    String contentNewsId = ((AlbumDetailContentView)view).getNewsId();
                    if(expectedNewsId.equals(contentNewsId)) {
                    	detail = NewsJsonParser.parseAlbumDetail(s);
                    	NewsLockerApplication.post(new AlbumDetailDelivery(this, detail, detailrequest));
                    } else {
                    	Logger.warn("ZSR", "\u5206\u7c7b\u5df2\u7ecf\u6539\u53d8\uff0cSuccessMessage\u4e0d\u518d\u56de\u4f20\u6570\u636e------------");
                    }
                } else {
                    String browserNewsId = ((ImageBrowserView)view).getNewsId();
                    if(expectedNewsId.equals(browserNewsId)){
                    	detail = NewsJsonParser.parseAlbumDetail(s);
                    	NewsLockerApplication.post(new BrowserAlbumDetailDelivery(this, detail, detailrequest));
                    } else {
                    	Logger.warn("ZSR", "\u5206\u7c7b\u5df2\u7ecf\u6539\u53d8\uff0cSuccessMessage\u4e0d\u518d\u56de\u4f20\u6570\u636e------------");
                    }
                }
            	
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    LoadAlbumDetailTask(String s, ResponseCallback iresponsecallback, String s1)
    {
        newsId = s;
        view = iresponsecallback;
        expectedNewsId = s1;
    }
}
