/*
 * Static helpers that read device, network, SIM and package details, open external screens, format
 * times, normalize URLs and build the share-target list. Most lookups catch their exceptions and
 * fall back to an empty string, 0 or false instead of throwing. getLauncherApps relies on
 * isSystemApp and isUpdatedSystemApp, and openMarket relies on isMarketInstalled and openUrl.
 * getShareApps combines the system's send handlers with language-specific package lists from
 * resources and icon arrays resolved through ThemeManager, choosing by the language that NewsCache
 * reports.
 */
package com.fensavio.newslocker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.manager.NewsCache;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.activity.SubActivity;
import com.fensavio.newslocker.ui.model.ItemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class DeviceUtils {
    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel: 3dp at density 1.5
     * gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5F);
    }

    /**
     * Returns disconnect when no active network is available. Otherwise wifi wins over mobile when
     * both report CONNECTED, and other covers an active network that is neither.
     */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // getNetworkInfo for a type can return null on devices without that radio, which counts
            // as not connected.
            NetworkInfo.State state = networkInfo != null ? networkInfo.getState() : null;
            if (state == NetworkInfo.State.CONNECTED) {
                return NetworkType.wifi;
            } else {
                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                state = networkInfo != null ? networkInfo.getState() : null;
                return state == NetworkInfo.State.CONNECTED ? NetworkType.mobile : NetworkType.other;
            }
        } else {
            return NetworkType.disconnect;
        }
    }

    /**
     * Never returns null: a missing or refused device id (API 29+ refuses it) becomes the empty
     * string.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
        }
        if (deviceId == null) {
            deviceId = "";
        }

        return deviceId;
    }

    /**
     * The channel text comes from the raw channel resource decoded as UTF-8, so it is the empty
     * string when reading fails.
     */
    public static String getChannel(Context context) {
        return readRawResource(context, R.raw.channel, "utf-8");
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code is read only when the SIM is ready; every other SIM state returns the
        // empty string.
        int state = tm.getSimState();
        String operator = "";
        if(state == TelephonyManager.SIM_STATE_READY) {
            operator = tm.getSimOperator();
            if(operator == null) {
                operator = "";
            }
        }
        return operator;
    }

    /**
     * Reads the resource byte by byte into a growable buffer, then decodes it with the given
     * charset. An unknown charset or a read error yields the empty string, and the stream is
     * closed in finally.
     */
    public static String readRawResource(Context context, int resId, String encoding) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        if (inputStream == null) {
            return "";
        } else {
            String result = "";
            ByteArrayBuffer baf = new ByteArrayBuffer(1024);

            try {
                int read;
                while((read = inputStream.read()) != -1) {
                    baf.append(read);
                }

                result = EncodingUtils.getString(baf.toByteArray(), encoding);
                return result;
            } catch (UnsupportedEncodingException e) {
                return "";
            } catch (IOException e) {
                return "";
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ;
                }

            }
        }
    }

    /**
     * Looks the package up through PackageManager and returns the empty string if the lookup
     * throws NameNotFoundException.
     */
    public static String getPackageName(Context context) {
        String packageName = context.getPackageName();
        String result = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            result = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            ;
        }

        return result;
    }

    /**
     * Uses the same lookup as getPackageName; the empty string is returned when the lookup fails.
     */
    public static String getVersionName(Context context) {
        String packageName = context.getPackageName();
        String versionName = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ;
        }

        return versionName;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        String packageName = context.getPackageName();
        int versionCode = 0;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ;
        }

        return versionCode;
    }

    /**
     * Any exception, and a null address from WifiInfo, both give the empty string.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "";

        try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            if(macAddress == null) {
                macAddress = "";
            }
        } catch (Exception e) {
            ;
        }

        return macAddress;
    }

    /**
     * Returns {widthPixels, heightPixels} from the application context's display metrics, so index
     * 0 is the width and index 1 is the height.
     */
    public static int[] getScreenSize(Context context) {
        new DisplayMetrics();
        Context appContext = context.getApplicationContext();
        Resources resources = appContext.getResources();
        int[] size = new int[2];
        DisplayMetrics metrics = resources.getDisplayMetrics();
        size[0] = metrics.widthPixels;
        size[1] = metrics.heightPixels;
        return size;
    }

    /**
     * Joins the two sizes with '*', e.g. 1080*1920.
     */
    public static String getScreenResolution(Context context) {
        int[] size = getScreenSize(context);
        String resolution = size[0] + "*" + size[1];
        return resolution;
    }

    /**
     * Returns null for a null context; otherwise returns the language code of the configuration
     * locale.
     */
    public static String getLanguage(Context context) {
        String language = null;
        if(context != null) {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale locale = configuration.locale;
            language = locale.getLanguage();
        }

        return language;
    }

    /**
     * Returns the default locale in Locale.toString form, such as en_US.
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getAndroidId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * True when at least one activity matches the intent.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List matches = packageManager.queryIntentActivities(intent, 1);
        return matches.size() > 0;
    }

    /**
     * When RomUtils.isMiui is true, targets a vendor settings activity by class name. It falls
     * back to the standard set-new-password action when that activity cannot be resolved.
     */
    public static Intent getPasswordSettingsIntent(Context context) {
        Intent intent;
        if(RomUtils.isMiui()) {
            intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.MiuiPasswordGuardActivity");
            if(!isIntentResolvable(context, intent)) {
                intent = new Intent("android.app.action.SET_NEW_PASSWORD");
            }
        } else {
            intent = new Intent("android.app.action.SET_NEW_PASSWORD");
        }

        return intent;
    }

    /**
     * Lists non-system launcher apps as "package,label" entries separated by '#'.
     */
    public static String getLauncherApps(Context context) {
        StringBuffer buffer = new StringBuffer();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN", (Uri)null);
        intent.addCategory("android.intent.category.LAUNCHER");
        List resolveInfos = packageManager.queryIntentActivities(intent, 0);

        // A failure on one entry, for example a package lookup that throws, skips only that entry.
        for(int i = 0; i < resolveInfos.size(); ++i) {
            try {
                String packageName = ((ResolveInfo)resolveInfos.get(i)).activityInfo.applicationInfo.packageName;
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                if(!isSystemApp(packageInfo) && !isUpdatedSystemApp(packageInfo)) {
                    String label = ((ResolveInfo)resolveInfos.get(i)).loadLabel(packageManager).toString();
                    if(label == null) {
                        label = (String)((ResolveInfo)resolveInfos.get(i)).activityInfo.name;
                    }

                    buffer.append(packageName + "," + label);
                    // The separator is chosen by list position, not by whether later entries are
                    // appended, so skipping the final entries can leave one trailing '#' that is
                    // removed below. Example: user app A followed by system app B builds
                    // "A,label#", which is trimmed to "A,label".
                    if(i != resolveInfos.size() - 1) {
                        buffer.append("#");
                    }
                }
            } catch (Exception e) {
                ;
            }
        }

        String result = buffer.toString();
        // An empty result is returned as is, e.g. when every launcher
        // app is a system app.
        if(result.length() > 0 && result.charAt(result.length() - 1) == '#') {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    private static boolean isSystemApp(PackageInfo packageInfo) {
        boolean isSystem = false;
        if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            isSystem = true;
        }

        return isSystem;
    }

    /**
     * Tests the bit that marks a system app that has received an update, so launcher listing
     * excludes those too.
     */
    private static boolean isUpdatedSystemApp(PackageInfo packageInfo) {
        boolean isUpdatedSystem = false;
        if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            isUpdatedSystem = true;
        }

        return isUpdatedSystem;
    }

    /**
     * Treats seconds as Unix epoch seconds and produces relative text. A future time gives the
     * full date, under a minute gives "1" plus the minute suffix, under an hour gives the minute
     * count, and 60 to 239 minutes fall into 1, 2 or 3 hour buckets. Example: 150 minutes ago
     * becomes "2" plus the hour suffix. A non-numeric string yields the empty string.
     */
    public static String formatTime(Context context, String seconds) {
        String result = "";

        try {
            long time = Long.parseLong(seconds);
            Date date = new Date(time * 1000L);
            String minuteAgo = context.getString(R.string.minute_ago);
            String hourAgo = context.getString(R.string.hour_ago);
            String today = context.getString(R.string.today);
            // Counts elapsed whole minutes, truncated toward zero, so a time up to 59 seconds in
            // the future still gives 0 rather than a negative value.
            int minutes = (int)((System.currentTimeMillis() - time * 1000L) / 60000L);
            if(minutes < 0) {
                SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                result = fullFormat.format(date);
            } else if(minutes == 0) {
                result = "1" + minuteAgo;
            } else if(minutes < 60) {
                result = minutes + minuteAgo;
            } else if(minutes < 120) {
                result = "1" + hourAgo;
            } else if(minutes < 180) {
                result = "2" + hourAgo;
            } else if(minutes < 240) {
                result = "3" + hourAgo;
            } else {
                // The year, month and day of month are compared, so only a time from the current
                // calendar day counts as today.
                int day = date.getDate();
                Date now = new Date();
                if(day == now.getDate() && date.getMonth() == now.getMonth() && date.getYear() == now.getYear()) {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    result = today + timeFormat.format(date);
                } else {
                    SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                    result = fullFormat.format(date);
                }
            }
        } catch (Exception e) {
            ;
        }

        return result;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. A failure such as having
     * no matching activity is swallowed.
     */
    public static void openUrl(Context context, String linkUrl) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(linkUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Opens this app's store page in the market app, pinned to that package, when it is installed.
     * Otherwise it opens fallbackUrl through openUrl, or the web store page for this package when
     * fallbackUrl is null or empty.
     */
    public static void openMarket(Context context, String fallbackUrl) {
        try {
            if(isMarketInstalled(context)) {
                String marketUrl = "market://details?id=" + context.getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(marketUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
            } else {
                String url;
                if(TextUtils.isEmpty(fallbackUrl)) {
                    url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                } else {
                    url = fallbackUrl;
                }

                openUrl(context, url);
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * A package counts as installed when createPackageContext succeeds. A null or empty name
     * returns false without a lookup.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        if(!TextUtils.isEmpty(packageName)) {
            try {
                Context packageContext = context.createPackageContext(packageName, 2);
                if(packageContext != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                ;
            }
        }

        return installed;
    }

    public static boolean isMarketInstalled(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    /**
     * Rebuilds the URL from protocol, host, port, path and query, dropping user info and fragment.
     * If parsing or rebuilding throws, the input is returned unchanged.
     */
    public static String normalizeUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            String path = url.getPath();
            // split drops trailing empty strings, so a trailing slash is lost, and the leading
            // empty segment makes the rebuilt path start with '/'. Example: "/a/b/" becomes
            // "/a/b", or "/a" for the one host whose last segment is dropped.
            String[] segments = path.split("/");

            for(int i = 0; i < segments.length; ++i) {
                String segment = segments[i];
                if(i == segments.length - 1 && url.getHost().equals("www.appledaily.com.tw")) {
                    // the last path segment is dropped for this host
                    ;
                } else if(i == 0) {
                    path = segment;
                } else {
                    path = path + "/" + segment;
                }
            }

            URI uri = new URI(url.getProtocol(), (String)null, url.getHost(), url.getPort(), path, url.getQuery(), (String)null);
            // The multi-argument URI constructor quotes illegal characters, including '%', so
            // existing escapes come back as %25XX. This turns them back, e.g. %2520 into %20.
            urlString = uri.toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
        } catch (Exception e) {
            ;
        }

        return urlString;
    }

    /**
     * Sends the start action to a service in this app; setPackage limits resolution to this
     * package, since implicit service intents are rejected on newer platform versions.
     */
    public static void startKeyguardService() {
        Intent intent = new Intent();
        intent.setAction("com.newslocker.start.keyguardservice");
        String packageName = NewsLockerApplication.getInstance().getPackageName();
        intent.setPackage(packageName);
        NewsLockerApplication.getInstance().startService(intent);
    }

    /**
     * Returns false without asking when the input method manager is not active. Otherwise it
     * returns the result of hideSoftInputFromWindow.
     */
    public static boolean hideKeyboard(Context context, IBinder windowToken) {
        boolean hidden = false;
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()) {
            hidden = imm.hideSoftInputFromWindow(windowToken, 0);
        }

        return hidden;
    }

    /**
     * Builds share targets for plain text. The default language selects an ordered list of
     * preferred packages and the name of a themed icon array. Each preferred package that has an
     * ACTION_SEND handler becomes one ItemInfo, in list order. Languages without a list of their
     * own use the in list and its icon array.
     */
    public static List getShareApps() {
        PackageManager packageManager = NewsLockerApplication.getInstance().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND, (Uri)null);
        intent.setType("text/plain");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        String[] shareApps = null;
        UpdateInfo language = NewsCache.getInstance().getDefaultLanguage();
        String iconArrayName = "_in_share_app_icons";
        String resType;
        if(NewsLockerApplication.getInstance().getString(R.string.language_id_zh).equals(language.name)) {
            shareApps = NewsLockerApplication.getInstance().getResources().getStringArray(R.array.tw_share_app_list);
            iconArrayName = "_tw_share_app_icons";
        } else if(!NewsLockerApplication.getInstance().getString(R.string.language_id_in).equals(language.name) && !NewsLockerApplication.getInstance().getString(R.string.language_id_en_in).equals(language)) {
            if(NewsLockerApplication.getInstance().getString(R.string.language_id_ru).equals(language.name)) {
                shareApps = NewsLockerApplication.getInstance().getResources().getStringArray(R.array.ru_share_app_list);
                iconArrayName = "_ru_share_app_icons";
            } else if(NewsLockerApplication.getInstance().getString(R.string.language_id_id).equals(language.name)) {
                shareApps = NewsLockerApplication.getInstance().getResources().getStringArray(R.array.id_share_app_list);
                iconArrayName = "_id_share_app_icons";
            } else {
                shareApps = NewsLockerApplication.getInstance().getResources().getStringArray(R.array.in_share_app_list);
            }
        } else {
            shareApps = NewsLockerApplication.getInstance().getResources().getStringArray(R.array.in_share_app_list);
        }

        resType = "array";
        int resId = ThemeManager.getInstance().getThemeResourceId(resType, iconArrayName);
        // The ids are copied out before recycle, because the TypedArray cannot be read after it is
        // recycled.
        TypedArray iconArray = NewsLockerApplication.getInstance().getResources().obtainTypedArray(resId);
        int count = iconArray.length();
        int[] iconIds = new int[count];

        int i;
        for(i = 0; i < iconIds.length; ++i) {
            int iconId = iconArray.getResourceId(i, 0);
            iconIds[i] = iconId;
        }

        iconArray.recycle();
        ArrayList items = new ArrayList();

        // Icons are matched by position, so entry i of the icon array must belong to entry i of
        // the package list. The break means only the first handler of each package is taken.
        for(i = 0; i < shareApps.length; ++i) {
            for(ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                String activityName = resolveInfo.activityInfo.name;
                if(packageName.equals("com.twitter.android") && activityName.equals("com.twitter.android.DMActivity")) {
                    // Twitter's direct message target is skipped
                    ;
                } else if(packageName.equals(shareApps[i])) {
                    // ItemInfo fields are reused: url holds the package, title the activity class,
                    // description the label and type the icon resource id.
                    ItemInfo item = new ItemInfo();
                    item.url = packageName;
                    item.title = activityName;
                    String label = packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString();
                    item.description = label;
                    item.type = iconIds[i];
                    items.add(item);
                    break;
                }
            }
        }

        // The trailing "more" entry, with its themed drawable id in type, is added only when at
        // least one app matched, so no matches returns an empty list.
        if(items.size() != 0) {
            ItemInfo moreItem = new ItemInfo();
            String moreLabel = NewsLockerApplication.getInstance().getString(R.string.share_more);
            moreItem.description = moreLabel;
            resType = "drawable";
            resId = ThemeManager.getInstance().getThemeResourceId(resType, "_share_more");
            moreItem.type = resId;
            items.add(moreItem);
        }

        return items;
    }

    /**
     * Passes the url under the "weburl" key to SubActivity.start, with the application instance as
     * the context.
     */
    public static void openWebPage(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("weburl", url);
        SubActivity.start(NewsLockerApplication.getInstance(), 65, bundle);
    }

}
