package com.pelratix.aifeng.mehooh.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response envelope {ret, msg, data}. data is kept as raw text: the JSON of an object or array, or
 * the string value of a primitive; null when absent.
 */
public class BaseBean {
    private int ret;
    private String msg, data;

    public int getRet() { return ret; }

    public String getMsg() { return msg; }

    public String getData() { return data; }

    /**
     * Returns null when res is not a JSON object.
     */
    public static BaseBean praseJSONObject(String res) {
        try {
            JSONObject ob = new JSONObject(res);
            BaseBean bean = new BaseBean();
            bean.ret = ob.optInt("ret");
            bean.msg = ob.optString("msg");
            bean.data = ob.isNull("data") ? null : ob.getString("data");
            return bean;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
