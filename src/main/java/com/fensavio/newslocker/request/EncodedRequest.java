/*
 * Builds the HTTP request behind most API calls. It turns a parameter map into either a GET query
 * string or a POST body, adds device-identifying headers with a time-based hash, and undoes gzip
 * on replies before a subclass parses them. Constructors chain to BaseRequest with a finished URL
 * and method, then store the same URL in the field that getUrl returns. On the reply path Volley
 * calls parseNetworkResponse, which stamps dataTime, decompresses when the server says gzip, and
 * passes the bytes to the subclass's parseResponse.
 */
package com.fensavio.newslocker.request;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.GzipUtils;
import com.fensavio.newslocker.util.HashUtils;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EncodedRequest extends BaseRequest {

    /**
     * POST body text, or null for the GET constructors; getBody encodes it as UTF-8.
     */
    private String body;
    private boolean gzipped;
    private boolean signed;
    /**
     * When true, getBody gzips the body bytes before sending.
     */
    private boolean encrypted = false;

    private Map params;
    private String url = null;

    /**
     * Sets method and URL directly. The url field stays null here, and the other constructors
     * assign it after chaining to this one.
     */
    public EncodedRequest(String url, int method,
                          ResponseCallback callback) {
        super(method, url, callback);
    }

    /**
     * Builds the URL twice from the same params: once for the superclass and once for the field
     * returned by getUrl(). Both must stay in step.
     */
    public EncodedRequest(String baseUrl, Map params,
                          ResponseCallback callback) {
        // Method 0 is Volley's GET, with the parameters carried in the query string.
        this(buildUrl(baseUrl, params), 0, callback);
        this.params = params;
        url = buildUrl(baseUrl, params);
    }

    public EncodedRequest(String baseUrl, TreeMap params,
                          ResponseCallback callback, boolean gzipped,
                          boolean signed) {
        // The gzipped flag is passed to buildBody as its format switch: true gives a JSON object,
        // false a key=value form string. Encryption is off, so getBody sends the text
        // uncompressed.
        this(baseUrl, buildBody(params, gzipped), callback, gzipped, signed, false);
    }

    public EncodedRequest(String baseUrl, String body,
                          ResponseCallback callback, boolean gzipped, boolean signed,
                          boolean isEncrypted) {
        // Method 1 is Volley's POST. With null params the query string is empty, so the URL is
        // baseUrl unchanged.
        this(buildSignedUrl(baseUrl, null, isEncrypted), 1, callback);
        this.encrypted = isEncrypted;
        // getUrl() returns this field, so it must hold the same URL that was given to the superclass.
        url = buildSignedUrl(baseUrl, null, isEncrypted);

        this.body = body;
        this.gzipped = gzipped;
        this.signed = signed;
    }

    @Override
    public Object getTag() {
        // The tag is the request itself; since it reads no field, it works when BaseRequest's
        // constructor calls it.
        return this;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return super.getRetryPolicy();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map getHeaders() {

        Map postHeaders = new HashMap();
        postHeaders.put("Accept-Encoding", "gzip");
        postHeaders.put("fjoys-packageName",
                DeviceUtils.getPackageName(NewsLockerApplication.getInstance()));

        String imei = DeviceUtils.getDeviceId(NewsLockerApplication.getInstance());
        postHeaders.put("fjoys-imei",
                imei);

        String androidId = DeviceUtils.getAndroidId(NewsLockerApplication.getInstance());
        postHeaders.put("fjoys-androidId", androidId);

        String macAddress = DeviceUtils.getMacAddress(NewsLockerApplication.getInstance());
        postHeaders.put("fjoys-mac", macAddress);

        postHeaders.put("fjoys-os", "android");

        String sysVersionName = Build.VERSION.RELEASE;
        postHeaders.put("fjoys-sysVersionName", sysVersionName + "");

        int sysVersionCode = Build.VERSION.SDK_INT;
        postHeaders.put("fjoys-sysVersionCode", sysVersionCode + "");

        postHeaders.put("fjoys-appVersionName",
                DeviceUtils.getVersionName(NewsLockerApplication.getInstance()));

        int appVersionCode = DeviceUtils.getVersionCode(NewsLockerApplication.getInstance());
        postHeaders.put("fjoys-appVersionCode", "" + appVersionCode);

        String model = Build.MODEL;
        postHeaders.put("fjoys-model", model);

        String mnc = DeviceUtils.getSimOperator(NewsLockerApplication.getInstance());
        postHeaders.put("fjoys-mnc", mnc);

        String language = DeviceUtils.getLocale();
        postHeaders.put("fjoys-language", language);
        String screenSize = DeviceUtils.getScreenResolution(NewsLockerApplication.getInstance());
        postHeaders.put("fjoys-screenSize", screenSize);
        String networkType = NetworkUtils.getNetworkType(NewsLockerApplication.getInstance());
        postHeaders.put("fjoys-nettype", networkType);


        // The timestamp is in whole seconds (for example, 5999 ms becomes 5). That same value goes
        // into fjoys-timestamp, next to the hash of imei, androidId, mac and time concatenated in
        // that order.
        long time = System.currentTimeMillis() / 1000;
        String encodedString = imei + androidId + macAddress + time;
        String hash = HashUtils.hash(encodedString);
        postHeaders.put("fjoys-flag", hash);
        postHeaders.put("fjoys-timestamp", "" + time);

        return postHeaders;
    }

    @Override
    public byte[] getBody() {
        // A null body or a failed UTF-8 encoding yields null, which is returned as is; only
        // non-null bytes are gzipped when encrypted is set.
        byte[] body = null;
        if (this.body != null) {
            try {
                body = this.body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (encrypted && body != null) {
            return GzipUtils.compress(body);
        } else {
            return body;
        }
    }

    /**
     * Joins non-null entries as key=value pairs in the map's iteration order, URL-encoding values
     * but not keys. For example, a TreeMap {a=1, b=null, c=x y} gives a=1&c=x+y. A null map gives
     * an empty string. A non-String key or value throws ClassCastException, which the IOException
     * catch does not stop.
     */
    public static String buildQueryString(Map params) {
        if (params == null) {
            params = new HashMap();
        }

        StringBuilder builder = new StringBuilder();

        try {
            boolean isFist = false;
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();

                if (key == null || value == null) {
                    continue;
                }

                // isFist records that a pair was written, so the separator goes before every pair
                // but the first.
                if (!isFist) {
                    isFist = true;
                } else {
                    builder.append("&");
                }
                builder.append(key).append("=")
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Appends ?query only when the query is non-empty: base with {k=v} gives base?k=v, while base
     * with an empty map stays base.
     */
    public static String buildUrl(String baseUrl, Map params) {
        String queryString = buildQueryString(params);

        if (!TextUtils.isEmpty(queryString)) {
            return baseUrl + "?" + queryString;
        }
        return baseUrl;
    }

    /**
     * Composes the URL the same way as buildUrl.
     */
    public static String buildSignedUrl(String baseUrl, Map params,
                                        boolean isEncrypted) {
        String queryString = buildQueryString(params);

        if (!TextUtils.isEmpty(queryString)) {
            return baseUrl + "?" + queryString;
        }
        return baseUrl;
    }

    /**
     * With isEncrypted true, each value is cast to String and put into a JSON object whose text
     * becomes the body. Otherwise pairs are joined with & in key order without URL encoding, and
     * values are appended as text, so a null shows up as null; a TreeMap {b=2, a=1} gives a=1&b=2.
     * A null map gives {} in the first case and an empty string in the second.
     */
    public static String buildBody(Map params, boolean isEncrypted) {

        String body = "";
        JSONObject jsonObject = new JSONObject();

        if (isEncrypted) {
            if (params != null) {
                Set set = params.keySet();
                for (Object key : set) {
                    String keys = key.toString();
                    String value = (String) params.get(keys);
                    try {
                        jsonObject.put(keys, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            body = jsonObject.toString();
        } else {
            if (params != null) {
                for (Iterator<String> it = params.keySet().iterator(); it
                        .hasNext(); ) {
                    if (!TextUtils.isEmpty(body)) {
                        body += "&";
                    }
                    String keys = it.next().toString();
                    body += keys + "=" + params.get(keys);
                }
                Logger.info("body", "!!" + params.keySet());
            }
        }
        return body;
    }

    // Unzips gzip-encoded responses before handing them to parseResponse
    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {

        // dataTime is taken when Volley hands over the raw reply for parsing, which it does off
        // the main thread and before the listener sets endTime.
        dataTime = System.currentTimeMillis();
        Response responseObject = null;


        if (response != null && response.data != null) {

            boolean deflated = false;
            byte[] result = null;
            // The value must equal gzip exactly; any other or missing encoding passes the bytes
            // through unchanged.
            if (response.headers.containsKey("Content-Encoding")) {
                String encoding = (String) response.headers.get("Content-Encoding");
                deflated = encoding.equals("gzip");
            }
            if (deflated) {
                result = GzipUtils.decompress(response.data);
                if (result == null) {
                    // A failed gunzip is delivered as an error.
                    return Response.error(new VolleyError("gunzip failed"));
                }
            } else {
                result = response.data;
            }
            responseObject = parseResponse(response, result);
            if (responseObject == null) {
                // A null from a subclass's parseResponse is delivered as an error.
                responseObject = Response.error(new VolleyError("no data"));
            }
        } else {
            responseObject = Response.error(new VolleyError("no data"));
        }

        return responseObject;
    }

    /**
     * Subclasses receive the already decompressed bytes and return a Response; returning null
     * makes the request fail with a no data error.
     */
    protected abstract Response parseResponse(NetworkResponse response,
                                       byte[] data);
}
