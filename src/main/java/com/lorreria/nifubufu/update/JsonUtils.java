/*
 * Thin Gson wrapper that parses JSON into a given Type, turning parse failures into null.
 */
package com.lorreria.nifubufu.update;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonUtils {
    /**
     * A JsonParseException is printed and yields null, so callers must null-check the result;
     * other exceptions still propagate.
     */
    public static <T> T fromJson(String json, Type t) {
        try {
            return new Gson().fromJson(json, t);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
