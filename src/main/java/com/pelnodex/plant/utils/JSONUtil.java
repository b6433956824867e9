package com.pelnodex.plant.utils;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

public class JSONUtil {
    /**
     * 泛型解析json
     *  @param <T>
     * @param json
     * @param type：Json对象类型，如User.class   List<User>.class: List<User>[].class;
     * @return
     */
    public static <T> T parse(String json, Class<T> type) {
        Gson gson = new Gson();
        T t = null;
        try {
            // Returns null instead of throwing on malformed JSON or a type mismatch.
            t = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> T[] parseArr(String json, Class<T[]> type) {
        return parse(json, type);
    }

    public static <T> ArrayList<T> parseList(String json, Class<T[]> type) {

        // Copies the parsed array into a mutable ArrayList; like parse, returns null when parsing
        // yields null.
        T[] array = parse(json, type);
        return array == null ? null : new ArrayList<T>(Arrays.asList(array));

    }

    public static String format(Object o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }

    public static String formatURLString(Object o) {
        // Returns null if encoding fails.
        String param = null;
        try {
            param = URLEncoder.encode(format(o), "utf-8");
        } catch (Exception e) {
        }
        return param;
    }
}
