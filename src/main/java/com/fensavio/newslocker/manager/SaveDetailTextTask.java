/*
 * Stores a detail string under its key in NewsCache through insertNewsDetail. It prints and
 * ignores any exception, so a failed save leaves the caller unaffected.
 */
package com.fensavio.newslocker.manager;

final class SaveDetailTextTask
    implements Runnable
{

    final String key;

    final String value;


    SaveDetailTextTask(String s, String s1)
    {
        key = s;
        value = s1;
    }

    @Override
    public void run()
    {
        try
        {
            NewsCache.getInstance().insertNewsDetail(key, value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
