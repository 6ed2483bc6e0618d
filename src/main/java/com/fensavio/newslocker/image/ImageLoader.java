/*
 * Produces bitmaps for the image worker from three kinds of source, chosen in processBitmap by a
 * type code: a URL fetched over HTTP, a local file path, or a drawable resource name.
 * downloadBytes checks the worker task for cancellation and reads the whole body into memory. It
 * throws the body away when its length disagrees with the size from getContentLength, and the
 * bytes it keeps are decoded against the requested size. Request timings and outcomes are posted
 * as stats through SerialExecutor, but only for a limited number of requests counted in
 * preferences.
 */
package com.fensavio.newslocker.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.util.BitmapUtils;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.util.SerialExecutor;
import com.fensavio.newslocker.stats.StatsReporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * 图片加载
 *
 */
public class ImageLoader extends ImageWorker {
    private static ImageLoader instance;
    /**
     * Built on the first call with the application as its context; later calls return the same
     * loader.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader(NewsLockerApplication.getInstance());
        }
        return instance;
    }

    public ImageLoader(Context context) {
        super(context);
    }

    /**
     * 网络加载
     *
     * @param task
     * @param data
     * @param reqWidth
     * @param reqHeight
     * @return Bitmap
     */
    private Bitmap processUrlBitmap(BitmapWorkerTask task, String data, int reqWidth, int reqHeight) {
        // Gives null when the download failed, was cancelled or was rejected. Decode errors also
        // give null; running out of memory does too, after asking for garbage collection.
        byte[] bytes = downloadBytes(task, data);

        if (bytes != null) {
            try {
                Bitmap bitmap = decodeSampledBitmapFromByteArray(bytes, reqWidth, reqHeight, getImageCache());
                return bitmap;
            } catch (OutOfMemoryError e) {  //内存异常不处理
                System.gc();
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * 本地文件加载
     *
     * @param data
     * @param reqWidth
     * @param reqHeight
     * @return Bitmap
     */
    private Bitmap processFileBitmap(String data, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeSampledBitmapFromFile(data, reqWidth, reqHeight, getImageCache());
        return bitmap;
    }

    // 从 drawable 资源加载
    private Bitmap processResourceBitmap(String data, int reqWidth, int reqHeight) {

        // Looks the name up as a drawable in the app's own package; getIdentifier returns 0 when
        // no such drawable exists.
        int resId = context.getResources().getIdentifier(data, "drawable",
                context.getPackageName());
        Bitmap bitmap = BitmapUtils.decodeSampledResource(context.getResources(), resId, reqWidth, reqHeight);
        return bitmap;
    }

    @Override
    protected Bitmap processBitmap(BitmapWorkerTask task, Object data, int reqWidth, int reqHeight, int type) {
        // 获取 Bitmap 数据
        Bitmap bitmap = null;

        // Type 4 reads a file path, type 1 downloads a URL and type 5 loads a drawable by name;
        // any other type gives null. In every case data is turned into a string with
        // String.valueOf.
        switch (type) {
        case 4:
            bitmap = processFileBitmap(String.valueOf(data), reqWidth,
                    reqHeight);
            break;
        case 1:
            bitmap = processUrlBitmap(task, String.valueOf(data), reqWidth, reqHeight);
            break;
        case 5:
            bitmap = processResourceBitmap(String.valueOf(data), reqWidth,
                    reqHeight);
            break;
        default:
            break;
        }

        return bitmap;
    }

    /**
     * 网络获取图片
     *
     * @param task
     * @param url
     * @return byte[]
     */
    public static byte[] downloadBytes(BitmapWorkerTask task, String url) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        byte[] bytes = null;
        try {
            ImageStorage.prepareForDownload();
            // These system properties set process-wide default timeouts; the connection also gets
            // the same 15 s connect and 30 s read timeouts directly below.
            System.setProperty("sun.net.client.defaultConnectTimeout", String.valueOf(15*1000)); // set the connect timeout as 15s
            System.setProperty("sun.net.client.defaultReadTimeout", String.valueOf(30 * 1000)); // set the read timeout as 30s

            long startTime = System.currentTimeMillis();
            long responseTime = System.currentTimeMillis();
            final URL u;

            u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setConnectTimeout(15 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            Logger.verbose("ImageFetcher", "create connection for " + url);
            // Cancellation is checked before and after connecting. Returning here still runs the
            // finally block, which disconnects.
            if (task.isCancelled()) {
                return null;
            }

            if (urlConnection != null) {
                urlConnection.connect();
                Logger.verbose("ImageFetcher", "connection connected for " + url);
                if (task.isCancelled()) {
                    return null;
                }
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    responseTime = System.currentTimeMillis();
                    in = urlConnection.getInputStream();
                    baos = new ByteArrayOutputStream();
                    // Reads the whole body into memory in 8 KB chunks.
                    byte[] b = new byte[8192];
                    int len;
                    while ((len = in.read(b, 0, b.length)) != -1) {
                        baos.write(b, 0, len);
                    }
                    long endTime = System.currentTimeMillis();
                    int length = baos.size();
                    // Stats for a successful request are sent only while the device reports a
                    // network connection.
                    if (NetworkUtils.isConnected(NewsLockerApplication.getInstance())) {
                        reportRequestStats(url, startTime, responseTime, endTime, 200, length, "");
                    }
                    int imageSize = getContentLength(urlConnection);
                    // The body is kept only when it is not empty and either no size was announced
                    // or the size matches. With Content-Length 5000, reading 5000 bytes keeps
                    // them, but reading 4096 bytes returns null.
                    if (length > 0 && (imageSize <= 0 || imageSize == length)) {
                        bytes = baos.toByteArray();
                        baos.close();
                    } else {
                        Logger.verbose("ImageFetcher", "cacel Image work for " + url);
                        baos.reset();
                        baos.close();
                        return null;
                    }
                } else {
                    // A failed status is reported unless the task was cancelled. When online, the
                    // code and message come from the connection; otherwise the code is -1 and the
                    // message is empty.
                    if (!task.isCancelled()) {
                        responseTime = System.currentTimeMillis();
                        long endTime = System.currentTimeMillis();
                        if (urlConnection != null && NetworkUtils.isConnected(NewsLockerApplication.getInstance())) {
                            reportRequestStats(url, startTime, responseTime, endTime, urlConnection.getResponseCode(), 0, urlConnection.getResponseMessage());
                        } else {
                            reportRequestStats(url, startTime, responseTime, endTime, -1, 0, "");
                        }
                    }
                }
            }

        } catch (final MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL is reported with zero timings; other I/O errors are only printed.
            reportRequestStats(url, 0, 0, 0, -1, 0, e.getMessage());
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early cancellation returns; closing a
            // ByteArrayOutputStream a second time has no effect.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (baos != null) {
                    baos.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
        return bytes;
    }

    private static void reportRequestStats(final String request, final long startTime, final long responseTime,
                                           final long endTime, final int responseCode, final int size,
                                           final String errorMessage) {
        // A counter kept in preferences limits reporting. A stored 98 becomes 99, which is stored
        // and reported, but a stored 99 gives 100, so nothing is stored or sent; the counter is
        // never reset here.
        int requestNumber = PrefsManager.getInstance().getInt("imagerequest") + 1;
        if (requestNumber < 100) {
            PrefsManager.getInstance().putInt("imagerequest", requestNumber);

            // The timings are worked out inside the Runnable: getResponseCodeTime is responseTime
            // - startTime, getDataTime is endTime - responseTime, and totalTime is endTime -
            // startTime.
            SerialExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String metricsEventName = "image";
                    if (!TextUtils.isEmpty(metricsEventName)) {
                        final HashMap<String, String> stats = new HashMap<String, String>();
                        stats.put("request", request);
                        stats.put("getResponseCodeTime", String.valueOf(responseTime - startTime));
                        stats.put("getDataTime", String.valueOf(endTime - responseTime));
                        stats.put("totalTime", String.valueOf(endTime - startTime));
                        stats.put("responseCode", String.valueOf(responseCode));
                        stats.put("error", errorMessage);
                        stats.put("size", String.valueOf(size));
                        stats.put("detail", NetworkUtils.getNetworkDetail(NewsLockerApplication.getInstance()));
                        StatsReporter.reportJson(stats);
                    }
                }
            });
        }
    }

    public static int getContentLength(final HttpURLConnection urlConnection) {
        // The total after the slash in Content-Range is tried first, so "bytes 0-999/5000" gives
        // 5000. A total that is not a number, such as "*", throws inside the try, is printed, and
        // leaves -1.
        int size = -1;
        try {
            String contentRange = urlConnection.getHeaderField("Content-Range");
            if (!TextUtils.isEmpty(contentRange)) {
                int slash = contentRange.indexOf("/");
                if (slash >= 0) {
                    size = Integer.valueOf(contentRange.substring(slash + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to Content-Length. When neither header gives a number the result stays -1,
        // which downloadBytes treats as an unknown size.
        if (size == -1) {
            try {
                String contentRange = urlConnection.getHeaderField("Content-Length");
                if (!TextUtils.isEmpty(contentRange)) {
                    size = Integer.valueOf(contentRange);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return size;
    }
}
