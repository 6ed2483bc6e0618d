/*
 * Writes an album list into NewsCache for the given key through replaceNewsAlbumListByClassfy,
 * with the same 2 that LoadAlbumListTask reads with. A null list is skipped and exceptions are
 * printed.
 */
package com.fensavio.newslocker.manager;

import java.util.List;

final class SaveAlbumListTask
    implements Runnable
{

    final java.util.List list;

    final String language;


    SaveAlbumListTask(java.util.List list1, String s)
    {
        list = list1;
        language = s;
    }

    @Override
    public void run()
    {
        try
        {
            if (list != null)
            {
                NewsCache.getInstance().replaceNewsAlbumListByClassfy(list, language, 2);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
