/*
 * Pretty-prints json by parsing it with fastjson and writing it back with indentation, returning
 * the input unchanged on any failure.
 */
package com.raldavik.utils;

import com.alibaba.fastjson.JSON;

/**
 * json 格式化输出 ·
 */
public class JsonUtils {

    /**
     * 缩进排版后的 json，不是 json 时原样返回 ·
     */
    public static String formatJson(String json) {
        try {
            return JSON.toJSONString(JSON.parse(json), true);
        } catch (Exception e) {
            return json;
        }
    }
}
