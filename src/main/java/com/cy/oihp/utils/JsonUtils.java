package com.cy.oihp.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * JSON through Gson: @SerializedName is honoured, other keys are the field names, nulls are left
 * out, and blank text reads as null.
 */
public class JsonUtils {

    /** Numbers read into Object fields stay whole numbers when they are (2, not 2.0). */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) return null;
        return GSON.fromJson(json, clazz);
    }
}
