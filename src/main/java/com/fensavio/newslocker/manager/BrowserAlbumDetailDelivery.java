/*
 * Works like AlbumDetailDelivery, but LoadAlbumDetailTask posts it when its view is not an
 * AlbumDetailContentView and is treated as an ImageBrowserView; run passes the cached detail and
 * request to onResponseSuccess with true.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.AlbumDetailBean;
import com.fensavio.newslocker.request.PictureDetailRequest;

class BrowserAlbumDetailDelivery
    implements Runnable
{

    final LoadAlbumDetailTask owner;

    final AlbumDetailBean detail;

    final PictureDetailRequest callback;

    BrowserAlbumDetailDelivery(LoadAlbumDetailTask owner1, AlbumDetailBean albumdetailbean, PictureDetailRequest picturedetailrequest)
    {
        owner = owner1;
        detail = albumdetailbean;
        callback = picturedetailrequest;
    }

    @Override
    public void run()
    {
    	owner.view.onResponseSuccess(detail,callback, true);
    }
}
