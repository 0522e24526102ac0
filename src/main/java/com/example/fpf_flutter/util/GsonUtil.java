/*
 * Converts between JSON strings and Java beans, lists and maps with one shared Gson instance. Each
 * parse method returns null for a null or empty string, and it logs a failure rather than
 * throwing. On a failure, toBean and toMap return null and toListClass returns an empty list.
 * toListString and toListMap keep the empty list they started with when Gson throws. toJson
 * returns "" instead of null.
 */
package com.example.fpf_flutter.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonUtil {
    /**
     * Created in the static block when the class loads and reused by every call; getGsonInstance
     * recreates it if it is ever null.
     */
    private static Gson gson;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private GsonUtil() {
    }

    /**
     * 转成bean
     *
     * @param gsonString
     * @param cls
     * @return
     */
    public static <T> T toBean(String gsonString, Class<T> cls) {
        if (TextUtils.isEmpty(gsonString))
            return null;
        T t = null;
        try {
            // Gson throws on malformed JSON or a type mismatch; the catch logs it and t stays
            // null.
            t = getGsonInstance().fromJson(gsonString, cls);
        } catch (Exception e) {
            Log.e("zxxe", "toClass>>>>>>>>>>e=" + e);
        }
        return t;
    }

    /**
     * 实体对象转成json字符串
     *
     * @param obj
     * @return
     */
    public static String toJson(Object obj) {
        if (null != obj) {
            String jsonString = getGsonInstance().toJson(obj);
            // A null argument gives "", so callers get a string back for any input.
            return jsonString == null ? "" : jsonString;
        } else
            return "";
    }

    /**
     * json字符串转成bean对象的list
     *
     * @return List<T>
     */
    public static <T> List<T> toListClass(String jsonString, Class<T> cls) {
        // Null or empty input gives null; a parse failure gives an empty list.
        if (TextUtils.isEmpty(jsonString))
            return null;
        List<T> list = new ArrayList<>();
        try {
            // Throws when the top-level JSON is not an array or an element does not fit cls; the
            // catch then drops the elements converted before the failure.
            JsonArray arry = new JsonParser().parse(jsonString).getAsJsonArray();
            for (JsonElement jsonElement : arry) {
                // Each element is converted on its own with cls, because a plain Class cannot
                // describe the List element type.
                list.add(getGsonInstance().fromJson(jsonElement, cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("zxxe", "toListClass>>>>>>>>>>e=" + e);
            list.clear();
        }
        return list;
    }

    /**
     * json字符串转成String对象的list
     *
     * @return List<String>
     */
    public static List<String> toListString(String jsonString) {
        if (TextUtils.isEmpty(jsonString))
            return null;
        List<String> list = new ArrayList<>();
        try {
            // The anonymous TypeToken subclass keeps the generic List<String> type at runtime for
            // Gson.
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            list = getGsonInstance().fromJson(jsonString, listType);
        } catch (Exception e) {
            Log.e("zxxe", "toListString>>>>>>>>>>e=" + e);
        }
        return list;
    }

    /**
     * json字符串转成T对象的Map
     *
     * @return Map<String,T>
     */
    public static <T> Map<String, T> toMap(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        Map<String, T> map = null;
        try {
            Type type = new TypeToken<Map<String, T>>() {
            }.getType();
            map = getGsonInstance().fromJson(jsonString, type);
        } catch (Exception e) {
            Log.e("zxxe", "toListString>>>>>>>>>>e=" + e);
        }
        return map;
    }

    /**
     * json字符串转成Map对象的list
     *
     * @return List<Map<String,Object>>
     */
    public static List<Map<String, Object>> toListMap(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        List<Map<String, Object>> list = new ArrayList<>();
        try {
            Type type = new TypeToken<List<Map<String, Object>>>() {
            }.getType();
            // Gson fills Object values with its default types, so JSON numbers arrive as Double:
            // [{"a":1}] gives a map holding 1.0.
            list = getGsonInstance().fromJson(jsonString, type);
        } catch (Exception e) {
            Log.e("zxxe", "toListMap>>>>>>>>>>e=" + e);
        }
        return list;
    }

    /**
     * 获取Gson实例
     *
     * @return
     */
    private static Gson getGsonInstance() {
        if (null == gson) {
            gson = new Gson();
        }
        return gson;
    }
}
