/*
 * Bridges fastjson and JavaScript text. json2map parses an object into a Map, and quote escapes
 * text so it can sit inside a JavaScript string literal in either quote style.
 */
package com.raldavik.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * json 与 Map 互转 ·
 */
public class JsonMapper {

    /**
     * json 对象转 Map（嵌套对象同样是 Map），解析失败返回 null ·
     */
    public static Map<String, Object> json2map(String json) {
        try {
            // Any exception from fastjson becomes null, so a null result means the input could not
            // be parsed.
            return JSON.parseObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 转义后可放入 js 字符串字面量（'…' 或 "…"）的文本 ·
     */
    public static String quote(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                case '\'':
                case '"':
                    // Backslash and both quote characters get a leading backslash, so the output
                    // fits '…' and "…" literals alike.
                    sb.append('\\').append(c);
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                // Only a slash right after '<' is escaped, so "</script>" comes out as
                // "<\/script>".
                case '/':
                    // "</script>" 不能出现在页面脚本里
                    if (i > 0 && text.charAt(i - 1) == '<') sb.append('\\');
                    sb.append(c);
                    break;
                default:
                    if (c < ' ' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
