/*
 * Hands a cached album list page, wrapped by LoadAlbumListTask in a NewsResult, to that task's
 * view along with the PictureListRequest the task built, passing true as the final flag.
 */
package com.fensavio.newslocker.manager;

import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.request.PictureListRequest;

class AlbumListDelivery
    implements Runnable
{

    final LoadAlbumListTask owner;

    final NewsResult newsPage;

    final PictureListRequest request;


    AlbumListDelivery(LoadAlbumListTask owner1, NewsResult newsresult, PictureListRequest picturelistrequest)
    {
        owner = owner1;
        newsPage = newsresult;
        request = picturelistrequest;
    }

    @Override
    public void run()
    {
        owner.view.onResponseSuccess(newsPage, request, true);
    }
}
