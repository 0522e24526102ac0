/*
 * Converts between JSON text and Java objects through one shared Gson instance, which is made when
 * the class loads and remade on demand if it is ever null. Each parse method returns null for null
 * or empty input, and it logs parse errors instead of throwing them. On a failed parse, the list
 * methods return an empty list, while toBean and toMap return null. toJson returns an empty string
 * for a null object.
 */
package com.ixvivia.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * gson 转换 工具
 */
public class GsonUtil {

    /**
     * Shared by every method through getGsonInstance.
     */
    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private GsonUtil() {
    }

    /**
     * 转成bean
     */
    public static <T> T toBean(String gsonString, Class<T> cls) {
        // TextUtils.isEmpty is true for both null and "", so either one gives null instead of an
        // empty object.
        if (TextUtils.isEmpty(gsonString)) {
            return null;
        }
        T t = null;
        try {
            t = getGsonInstance().fromJson(gsonString, cls);
        } catch (Exception e) {
            // On a parse failure, t stays null, so callers get the same result for malformed input
            // as for empty input.
            Log.e("zxxe", "toClass>>>>>>>>>>e=" + e);
        }
        return t;
    }

    /**
     * 转成json
     */
    public static String toJson(Object object) {
        String gsonString = "";
        if (object != null) {
            String tempStr = getGsonInstance().toJson(object);
            if (tempStr != null) {
                // A null object skips this branch, so it gives "" and not the JSON literal null.
                gsonString = tempStr.trim();
            }
        }
        return gsonString;
    }

    /**
     * 转成list<T>
     */
    public static <T> List<T> toListClass(String gsonString, Class<T> cls) {
        List<T> list = null;
        if (TextUtils.isEmpty(gsonString)) {
            return list;
        }
        list = new ArrayList<T>();
        try {
            JsonParser parser = new JsonParser();
            // Input that is not a JSON array, or an element that does not fit cls, throws here and
            // leads to an empty list.
            JsonArray jsonArray = parser.parse(gsonString).getAsJsonArray();
            for (JsonElement jsonArrElement : jsonArray) {
                list.add(getGsonInstance().fromJson(jsonArrElement, cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("zxxe", "toListClass>>>>>>>>>>e=" + e);
            // The list is cleared so a partly filled list is not returned: if the third element
            // fails, the caller gets an empty list, not the first two items.
            list.clear();
        }
        return list;
    }

    /**
     * 转成list<String>
     */
    public static List<String> toListString(String gsonString) {
        List<String> list = null;
        if (TextUtils.isEmpty(gsonString)) {
            return list;
        }
        list = new ArrayList<String>();
        try {
            // A successful parse replaces the list made above, and a failed one leaves that empty
            // list in place.
            list = getGsonInstance().fromJson(gsonString, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("zxxe", "toListString>>>>>>>>>>e=" + e);
        }
        return list;
    }

    /**
     * 转成map<String,T>
     */
    public static <T> Map<String, T> toMap(String gsonString) {
        Map<String, T> map = null;
        if (TextUtils.isEmpty(gsonString)) {
            return map;
        }
        try {
            // T is erased at run time, so Gson builds values with its own generic types, such as
            // nested maps and doubles, and not as instances of T. On failure, map stays null.
            map = getGsonInstance().fromJson(gsonString, new TypeToken<Map<String, T>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("zxxe", "toListString>>>>>>>>>>e=" + e);
        }
        return map;
    }

    /**
     * 转成list<Map<String, Object>>
     */
    public static List<Map<String, Object>> toListMap(String gsonString) {
        List<Map<String, Object>> list = null;
        if (TextUtils.isEmpty(gsonString)) {
            return list;
        }
        list = new ArrayList<Map<String, Object>>();
        try {
            // A failed parse leaves the empty list from the line above, not null.
            list = getGsonInstance().fromJson(gsonString, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("zxxe", "toListMap>>>>>>>>>>e=" + e);
        }
        return list;
    }

    /**
     * 获取gson实例
     */
    private static Gson getGsonInstance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
