package com.fensavio.newslocker.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.fensavio.newslocker.common.FlyNewsUris;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The companion app's view of the database: the provider the manifest declares, on each path. */
@RunWith(RobolectricTestRunner.class)
public class NewsContentProviderTest {

    static ContentValues row(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    static List<String> query(ContentResolver resolver, Uri uri, String column, String like) {
        List<String> found = new ArrayList<String>();
        // Sorted by the column, so the expected lists have a fixed order.
        Cursor cursor = resolver.query(uri, new String[] {column}, column + " LIKE ?", new String[] {like}, column);
        while (cursor.moveToNext()) {
            found.add(cursor.getString(0));
        }
        cursor.close();
        return found;
    }

    @Test
    public void everyPathAnswersQueryInsertBulkInsertUpdateAndDelete() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Several paths share the column name stringid; the checks below expect each path to keep
        // its own rows, since leftovers from an earlier path would match.
        Object[][] paths = {
                {FlyNewsUris.classfyUri, "net_param"}, {FlyNewsUris.languageUri, "net_param"},
                {FlyNewsUris.newslistUri, "stringid"}, {FlyNewsUris.newsdetailUri, "stringid"},
                {FlyNewsUris.newslistshowUri, "stringid"}, {FlyNewsUris.newslistreadUri, "stringid"},
                {FlyNewsUris.settingsUri, "key"}, {FlyNewsUris.albumlistUri, "string_id"},
        };
        for (Object[] path : paths) {
            Uri uri = (Uri) path[0];
            String column = (String) path[1];
            // insert returns the path URI it was given, not a row URI.
            assertEquals(uri, resolver.insert(uri, row(column, "p-1")));
            assertEquals(2, resolver.bulkInsert(uri, new ContentValues[] {row(column, "p-2"), row(column, "p-3")}));
            assertEquals(uri.toString(), Arrays.asList("p-1", "p-2", "p-3"), query(resolver, uri, column, "p-%"));
            assertEquals(1, resolver.update(uri, row(column, "q-2"), column + " = ?", new String[] {"p-2"}));
            // p-2 is now q-2, so only p-1 and p-3 are deleted.
            assertEquals(2, resolver.delete(uri, column + " LIKE ?", new String[] {"p-%"}));
            // Only the updated row remains on this path.
            assertEquals(Arrays.asList("q-2"), query(resolver, uri, column, "%-%"));
        }

        // The same database the app keeps its settings in, both ways.
        PrefsManager.getInstance().putString("lock_sound_name", "chime");
        Cursor cursor = resolver.query(FlyNewsUris.settingsUri, new String[] {"value"}, "key = ?",
                new String[] {"lock_sound_name"}, null);
        cursor.moveToFirst();
        assertEquals("chime", cursor.getString(0));
        cursor.close();
        ContentValues setting = row("key", "companion_seen");
        setting.put("value", "yes");
        resolver.insert(FlyNewsUris.settingsUri, setting);
        // The provider insert is seen by PrefsManager at once.
        assertEquals("yes", PrefsManager.getInstance().getString("companion_seen"));
    }
}
