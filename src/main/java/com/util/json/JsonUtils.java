/*
 * Converts between JSON text and objects with fastjson's static parser, for callers that should
 * not depend on that library directly.
 */
package com.util.json;

import com.alibaba.fastjson.JSON;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
