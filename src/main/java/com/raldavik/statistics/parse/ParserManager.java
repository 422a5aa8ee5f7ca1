/*
 * Routes an event to a parser by its tag key. The SPM key goes to the shared SPMParser, and any
 * other key goes to DefaultParser only when other is true. Both are single static instances, so
 * their record fields hold only the latest event, and concurrent calls share them.
 */
package com.raldavik.statistics.parse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 解析两个不同的日志 ,一个是 SPM 的埋点日志 , 一个是 其他埋点日志
 */

public class ParserManager {
    private static final Parser defaultParser;
    private static Map<String, Parser> map;
    private static final Parser spmParser;

    static {
        spmParser = new SPMParser();
        defaultParser = new DefaultParser();
        map = new HashMap<>();
        Parser parser = new SPMParser();

        map.put(parser.parseTagKey(), parser);
    }


    /**
     * 默认处理其他 埋点
     */
    public static void parse(String tagKey, JSONObject jsonObject, String deviceID) {
        // The three-argument form always passes other = true and prints a JSONException instead of
        // rethrowing it.
        try {
            parse(tagKey, jsonObject, deviceID, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param other      是否为其他 埋点
     */
    public static void parse(String tagKey, JSONObject jsonObject, String deviceID, boolean other) throws JSONException {
        // tagKey must not be null, because equals is called on it.
        if (tagKey.equals(spmParser.parseTagKey())) {
            spmParser.parse(jsonObject, deviceID);
        } else if (other) {
            defaultParser.parse(jsonObject, deviceID);
        }
    }
}
