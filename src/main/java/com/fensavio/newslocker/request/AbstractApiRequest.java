/*
 * Base class for the app's Volley API requests. Subclasses are POSTed to an action URL with a
 * preformatted body, which can be gzip-compressed, and every send carries client-* headers
 * describing the device, the app build and the tracking configuration, plus a hashed flag. On
 * receipt, parseNetworkResponse records the arrival time and gunzips the payload when the server
 * marks it gzip. It then hands the bytes to the subclass's parseResponse, turning missing data
 * into a VolleyError. The static helpers turn parameter maps into a query string, a JSON object or
 * form-style pairs, which are used to build the URL and body.
 */
package com.fensavio.newslocker.request;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.service.StatTracker;
import com.fensavio.newslocker.stats.model.TrackEventBuilder;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.GzipUtils;
import com.fensavio.newslocker.util.HashUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractApiRequest extends BaseRequest {

	private String body;
	/**
	 * Also decides the body format, because the TreeMap constructor passes this flag to
	 * mapToString as its JSON switch.
	 */
	private boolean shouldCache;
	private boolean checkTime;
	/**
	 * Set only by the six-argument constructor, and getUrl returns this field rather than the URL
	 * handed to the superclass.
	 */
	private String url = null;
	/**
	 * When true, getBody compresses the body and getHeaders adds Content-Encoding: gzip, so the
	 * two stay in step.
	 */
	private boolean gzipped = false;

	public AbstractApiRequest(String url, int method,
                              ResponseCallback responseCallback) {
		super(method, url, responseCallback);
	}

	public AbstractApiRequest(String url, TreeMap params,
                              ResponseCallback responseCallback, boolean shouldCache,
                              boolean checkTime) {
		// shouldCache doubles as mapToString's isSignlevel, so true gives a body like {"a":"1"}
		// and false gives a=1&; gzip is always off on this path.
		this(url, AbstractApiRequest.mapToString(params, shouldCache),
				responseCallback, shouldCache, checkTime, false);
	}

	public AbstractApiRequest(String actionUrl, String paramStr,
                              ResponseCallback responseCallback, boolean shouldCache,
                              boolean checkTime, boolean gzipped) {
		// With null params, appendQuery builds an empty query and returns actionUrl unchanged, so
		// the request goes to the bare action URL as a POST.
		this(AbstractApiRequest.appendQuery(actionUrl, null, gzipped),
				Method.POST, responseCallback);
		this.gzipped = gzipped;
		this.url = AbstractApiRequest.appendQuery(actionUrl, null, gzipped);
		this.body = paramStr;
		this.shouldCache = shouldCache;
		this.checkTime = checkTime;
	}

	@Override
	public Object getTag() {
		return this;
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		return super.getRetryPolicy();
	}

	@Override
	public Map getHeaders() {
		// Hashtable throws NullPointerException on a null value, so if any lookup below returns
		// null, the catch stops filling and only the headers gathered so far are sent.
		Hashtable headers = new Hashtable();
        try{
            if(gzipped){
                headers.put("Content-Encoding","gzip");
            }
            // The stat config's category serves as the track id and its action as the channel id.
            TrackEventBuilder statConfig = StatTracker.getInstance().getStatConfig();

            String trackId = statConfig.getCategory();
            headers.put("client-trackId", trackId);
            headers.put("client-packageName", DeviceUtils.getPackageName(NewsLockerApplication.getInstance()));

            String  imei = DeviceUtils.getDeviceId(NewsLockerApplication.getInstance());
            headers.put("client-imei",imei);
            String androidId = DeviceUtils.getAndroidId(NewsLockerApplication.getInstance());

            headers.put("client-androidId",androidId);
            headers.put("client-mac",DeviceUtils.getMacAddress(NewsLockerApplication.getInstance()));
            headers.put("client-os","android");
            headers.put("client-sysVersionName",""+android.os.Build.VERSION.RELEASE);

            headers.put("client-sysVersionCode",""+android.os.Build.VERSION.SDK_INT);
            headers.put("client-appVersionName",DeviceUtils.getVersionName(NewsLockerApplication.getInstance()));
            headers.put("client-appVersionCode",""+DeviceUtils.getVersionCode(NewsLockerApplication.getInstance()));

            headers.put("client-channelId",statConfig.getAction());
            headers.put("client-model",android.os.Build.MODEL);
            headers.put("client-mnc",DeviceUtils.getSimOperator(NewsLockerApplication.getInstance()));

            headers.put("client-language",DeviceUtils.getLocale());
            headers.put("client-screenSize",DeviceUtils.getScreenResolution(NewsLockerApplication.getInstance()));
            headers.put("client-nettype",DeviceUtils.getNetworkType(NewsLockerApplication.getInstance()).toString());


            // Seconds, not milliseconds: 1700000000123 ms becomes 1700000000, and this one value
            // feeds both the hashed flag and client-timestamp.
            long timestamp = System.currentTimeMillis()/1000;

            // request signature over track id, imei and timestamp
            headers.put("client-flag",HashUtils.hash(trackId+imei+timestamp));
            headers.put("client-timestamp",""+timestamp);
            headers.put("client-sessionId","");
        }catch(Exception e){
            e.printStackTrace();
        }
		return headers;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public byte[] getBody() {
		// A null body stays null, so nothing is compressed and no body is sent; an encoding
		// failure also leaves null.
		byte[] bytes = null;
		try {
			if (null != body) {
				bytes = body.getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (gzipped && null != bytes) {
			return GzipUtils.compress(bytes);
		} else {
			return bytes;
		}
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		// Recorded before any check, so the arrival time is set even when an error is returned.
		dataTime = System.currentTimeMillis();

		if (null == response || null == response.data) {
			return Response.error(new VolleyError("no data"));
		}

        byte[] b;
        // The header value must equal "gzip" exactly; any other value passes the raw bytes through
        // undecoded.
        if(response.headers.containsKey("Content-Encoding") && response.headers.get("Content-Encoding").equals("gzip")){
            b = GzipUtils.decompress(response.data);
            if(null == b){
                return Response.error(new VolleyError("gunzip failed"));
            }
        }else{
            b = response.data;
        }

		// The subclass gets the original response, for cache headers, alongside the decoded bytes;
		// a null result becomes a "no data" error.
		Response jsonDic = parseResponse(response, b);

		if (null == jsonDic) {
			jsonDic = Response.error(new VolleyError("no data"));
		}
		return jsonDic;
	}

	/**
	 * Implementations turn the already-gunzipped bytes into a success or error Response; returning
	 * null is treated as no data.
	 */
	protected abstract Response parseResponse(NetworkResponse response, byte[] data);

	/**
	 * Joins entries as key=value pairs separated by "&", in the map's iteration order; a null map
	 * gives an empty string.
	 */
	public static String buildQuery(Map params) {
		if (params == null) {
			params = new HashMap();
		}

		StringBuilder url = new StringBuilder();
		try {
			boolean first = true;
			Set entrys = params.entrySet();
			for (Object entry2 : entrys) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) entry2;
				String key = entry.getKey();

				String value = entry.getValue();
				// Entries with a null key or value are dropped entirely, not sent as empty.
				if (key == null || value == null) {
					continue;
				}
				if (!first) {
					url.append("&");
				} else {
					first = false;
				}
				// Only the value is URL-encoded and keys are appended as given, so {q="a b"}
				// becomes q=a+b.
				url.append(key).append("=")
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return url.toString();
	}

	/**
	 * An empty query, from a null, empty or all-null map, returns the URL without a "?".
	 */
	public static String appendQuery(String url, Map params, boolean gzipped) {
		String query = buildQuery(params);
		return !TextUtils.isEmpty(query) ? url + "?" + query : url;
	}

	// JSON object when isSignlevel is set, otherwise "key=value&" pairs
	public static String mapToString(Map params, boolean isSignlevel) {
		JSONObject json = new JSONObject();
		String paramStr = "";
		if (isSignlevel) {
			if (params != null) {
				// Each key's toString is used both as the JSON name and for the lookup, and the
				// cast means values must be Strings.
				for (Object p : params.keySet()) {
					Object key = p;
					String keyStr = key.toString();
					String value = (String) params.get(keyStr);
					try {
						json.put(keyStr, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// A null or empty map yields "{}".
			paramStr = json.toString();
		} else {
			if (params != null) {
				// Form style leaves a trailing separator, so a TreeMap {a=1, b=2} gives a=1&b=2&,
				// and a null map gives an empty string.
				for (Object p : params.keySet()) {
					Object key = p;
					String keyStr = key.toString();
					try {
						// String.valueOf turns a null value into the literal text null before
						// encoding.
						paramStr = paramStr + keyStr + "="
								+ URLEncoder.encode(String.valueOf(params.get(keyStr)), "UTF-8")
								+ "&";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return paramStr;
	}
}
