/*
 * Builds the push registration request, sending the selected language and an "old" flag measured
 * from a first-run time kept in PrefsManager. The reply is parsed into a list of push messages.
 * The first call to create stores the first-run time, so only later calls can report an elapsed
 * age.
 */
package com.fensavio.newslocker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fensavio.newslocker.bean.AppSettings;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushRegisterRequest extends EncodedRequest {
    public String language;
    public PushRegisterRequest(String url, Map params, ResponseCallback responseCallback, String language) {
        super(url, params, responseCallback);
        this.language = language;
    }

    public static PushRegisterRequest create(ResponseCallback callback) {
        String language = LanguageManager.getInstance().getSelectLanguage();
        Map params = new HashMap();
        params.put("language",language);

        // "old" is 1 when the first run lies more than two days back
        int isNewUser = 0;
        long sysTime = System.currentTimeMillis();

        long installTime = PrefsManager.getInstance().getLong(
                "APP_FIRST_RUN_TIME", 0L);

        // A stored 0 means no first run has been recorded yet, so this call saves the current time
        // and sends old=0.
        if (0 == installTime) {
            PrefsManager.getInstance().putLong(
                    "APP_FIRST_RUN_TIME",
                    sysTime);
        } else {
            // Integer division counts whole days: 2 days 23 hours gives 2 and old=0, while exactly
            // 3 days gives 3 and old=1; abs keeps a clock set back from giving a negative count.
            long dayNum = Math.abs(sysTime - installTime) / (24L * 60 * 60 * 1000);
            if (dayNum > 2) {
                isNewUser = 1;
            } else {
                isNewUser = 0;
            }
        }

        params.put("old", String.valueOf(isNewUser));

        PushRegisterRequest request = new PushRegisterRequest(ApiUrls.pushUrl(), params, callback, language);
        return request;
    }

    @Override
    protected Response parseResponse(NetworkResponse response, byte[] data) {
        String json = new String(data);
        Logger.debug("request",json);
        Response ret = null;
        // This is a plain substring test, so any reply text containing "data" anywhere is sent to
        // the push parser.
        if(json.contains("data")){
            List list = NewsJsonParser.parsePushMessages(json, AppSettings.MODE_TWO);
            ret = Response.success(list,HttpHeaderParser.parseCacheHeaders(response));
        }else{
            // Still a success, but with a null value, so the callback must accept null instead of
            // a list.
            ret = Response.success(null,HttpHeaderParser.parseCacheHeaders(response));
        }
        return ret;
    }
}
