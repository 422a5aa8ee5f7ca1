/*
 * Parses a limit and promotion check response and reads the prompt from its entry without
 * throwing.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.raldavik.network.bean.CommonResponse;

/**
 * 商品限购/促销校验结果（market/api/item_limit/judge.jsonp）：
 * status 为 true 可加购，entry.prompt 为加购后的提示；否则 message 为不能加购的原因 ·
 */
public class Promotion extends CommonResponse {

    private long itemId;
    private PromotionEntry entry;

    /**
     * 解析失败返回 null ·
     */
    public static Promotion instance(String json) {
        // Any parse exception becomes null, so bad JSON and other failures look the same to the
        // caller.
        try {
            return JSON.parseObject(json, Promotion.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPrompt(Promotion promotion) {
        // A null result or a missing entry both give null, so getPrompt(instance(badJson)) returns
        // null instead of throwing.
        if (promotion == null || promotion.entry == null) {
            return null;
        }
        return promotion.entry.getPrompt();
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public PromotionEntry getEntry() {
        return entry;
    }

    public void setEntry(PromotionEntry entry) {
        this.entry = entry;
    }

    public static class PromotionEntry {
        private String prompt;

        public String getPrompt() {
            return prompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }
    }
}
