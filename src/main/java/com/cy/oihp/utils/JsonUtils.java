package com.cy.oihp.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * JSON through Gson: @SerializedName is honoured, other keys are the field names, nulls are left
 * out, and blank text reads as null.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) return null;
        return GSON.fromJson(json, clazz);
    }
}
