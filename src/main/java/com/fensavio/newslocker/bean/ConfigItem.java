/*
 * Holds one configuration entry and converts it to and from a JSON string. toString writes seven
 * fields and fromJson reads the same seven keys back, so label, enabled and flag are lost in a
 * round trip.
 */
package com.fensavio.newslocker.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigItem {

    public String key;

    public String label;

    public int weights;
    public int type;

    public String value;

    public String countryCode;
    public int fontSize;

    /**语言名*/
    public String language;

    /**是否使能*/
    public boolean enabled;

    public int flag;

    @Override
    public String toString(){
        JSONObject jo = new JSONObject();
        try{
        	// With org.json, put with a null value removes the key, so a null field is simply
        	// absent from the output.
        	jo.put("key",key);
        	jo.put("value",value);
        	jo.put("countryCode",countryCode);
        	// The JSON key is font_size rather than the field name, and fromJson reads the same
        	// key.
        	jo.put("font_size",fontSize);
        	jo.put("language",language);
        	jo.put("weights",weights);
        	jo.put("type",type);
        }catch(JSONException je){
            je.printStackTrace();
        }
        return jo.toString();
    }
    /**
     * Missing keys come back as "" or 0 through optString and optInt; input that cannot be parsed
     * returns null instead of throwing.
     */
    public static ConfigItem fromJson(String jsonString){
        ConfigItem item = null;
        try{
            item = new ConfigItem();
            JSONObject jo = new JSONObject(jsonString);
            item.key = jo.optString("key");
            item.value = jo.optString("value");
            item.countryCode = jo.optString("countryCode");
            item.fontSize = jo.optInt("font_size");
            item.language = jo.optString("language");
            item.weights = jo.optInt("weights");
            item.type = jo.optInt("type");
        }catch(Exception je){
            item = null;
        }
        return item;
    }
}
