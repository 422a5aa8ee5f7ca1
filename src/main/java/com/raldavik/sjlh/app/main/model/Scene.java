/*
 * Reads a scene banner from a JSON object of integer-keyed styles and keeps only the image URL and
 * link of the entry under key 0. Callers read the result through getImgUrl and getContentUrl after
 * fromJSONString has run.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.common.model.BaseModel;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scene extends BaseModel {

    static class SceneStyle {
        String imgUrl;
        String contentUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getContentUrl() {
            return contentUrl;
        }
    }

    private String imgUrl;
    private String contentUrl;

    private TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, SceneStyle>>() {
    };

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // A null or empty string returns at once, keeping the previous image and link.
            if (TextUtils.isEmpty(jsonString))
                return;

            Map<Integer, SceneStyle> sceneStyleMap = (Map<Integer, SceneStyle>) JSON.parseObject(jsonString, typeReference);

            // Only key 0 is used. A non-empty map without key 0 keeps the old values, while an
            // empty or null map clears both fields to null.
            if (sceneStyleMap != null && sceneStyleMap.size() > 0) {
                SceneStyle sceneStyle = sceneStyleMap.get(new Integer(0));
                if (sceneStyle != null) {
                    imgUrl = sceneStyle.getImgUrl();
                    contentUrl = sceneStyle.getContentUrl();
                }

            } else {
                imgUrl = null;
                contentUrl = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    @Override
    public String getJSONKey() {
        return "scene";
    }
}
