/*
 * A serializable holder that names one node by a description text, an spm string, a node path and
 * a JSON object of spm content. Each field has its own getter and setter with no checks, and stays
 * null until it is set.
 */
package com.raldavik.runtime.autotrace;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 用于标识一个节点
 */
public class NodeInfo implements Serializable{

    /**
     * 描述文本
     */
    private String description;

    /**
     * spm值
     */
    private String spm;

    private String nodePath;

    /**
     * Stored by reference, so later edits to the JSONObject that was passed in also show up in
     * this node.
     */
    private JSONObject spmContent;

    public JSONObject getSpmContent() {
        return spmContent;
    }

    public void setSpmContent(JSONObject spmContent) {
        this.spmContent = spmContent;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSpm() {
        return spm;
    }

    public void setSpm(String spm) {
        this.spm = spm;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }
}
