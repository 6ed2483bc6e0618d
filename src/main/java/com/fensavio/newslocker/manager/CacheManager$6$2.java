package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.AlbumDetailBean;
import com.fensavio.newslocker.request.PictureDetailRequest;

/**
 * Delivers a cached album detail to the image browser view, with true marking it as cached.
 */
class CacheManager$6$2
    implements Runnable
{

    final CacheManager$6 owner;

    final AlbumDetailBean detail;

    final PictureDetailRequest callback;

    CacheManager$6$2(CacheManager$6 owner1, AlbumDetailBean albumdetailbean, PictureDetailRequest picturedetailrequest)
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
