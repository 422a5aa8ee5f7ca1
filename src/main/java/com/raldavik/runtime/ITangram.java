package com.raldavik.runtime;

import org.json.JSONArray;

/**
 * Input is gzip-compressed bytes, not plain JSON text. tClazz names the model type used while
 * parsing.
 */
public interface ITangram {
    /**
     * 将数据解析为JSONArray
     * @param tClazz 解析的model
     */
    JSONArray parse(byte[] gzipData, Class tClazz);
}
