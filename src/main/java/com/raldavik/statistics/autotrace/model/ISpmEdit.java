/*
 * Callback that receives a typed list of SpmInfo entries under a tag.
 */
package com.raldavik.statistics.autotrace.model;

import com.raldavik.statistics.autotrace.model.bean.SpmInfo;

import java.util.List;

public interface ISpmEdit<T extends SpmInfo> {

    void bindSpmList(String type, List<T> list);


}
