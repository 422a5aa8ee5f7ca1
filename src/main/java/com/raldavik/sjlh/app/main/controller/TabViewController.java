/*
 * Keeps the registered tab views in step with per-tab content. The latest content is stored as a
 * serialized string in default preferences, so a later call with no data can replay it. One shared
 * instance is used, and init must supply a context before refreshAll. Tab views register and
 * unregister themselves between those calls.
 */
package com.raldavik.sjlh.app.main.controller;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.sjlh.app.main.util.SerializableSparseArray;
import com.raldavik.sjlh.app.main.util.SerializeUtil;
import com.raldavik.sjlh.app.main.view.ITabView;
import com.raldavik.sjlh.common.base.PreferenceProvider;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabViewController {

    private Context mContext;

    /**
     * Registration order is the refresh order, and null and duplicate entries are never stored.
     */
    private List<ITabView> mTabViewList = new ArrayList<>();
    private static final String KEY_TAB_CONTENTS = "tabContents";

    private TabViewController(){

    }

    /**
     * The holder class delays creating the instance until first use, and class initialization
     * makes that creation happen once.
     */
    public static TabViewController getInstance(){
        return TabViewControllerHolder.instance;
    }

    private static class TabViewControllerHolder {
        private static TabViewController instance = new TabViewController();
    }

    public void init(Context context){
        // Only the application context is kept, so holding the singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    public void addTabView(ITabView tabView){
        if(tabView != null && !mTabViewList.contains(tabView))
            mTabViewList.add(tabView);
    }

    public void removeTabView(ITabView tabView){
        if(tabView != null && mTabViewList.contains(tabView))
            mTabViewList.remove(tabView);
    }

    public void refreshAll(SerializableSparseArray<TabContent> tabInfo){
        // Null or empty input means replay, so the stored string is decoded instead. Non-empty
        // input is saved first and then applied.
        if(tabInfo == null || tabInfo.size() == 0){
            String tab = PreferenceProvider.instance(mContext).getDefaultPreference().getString(KEY_TAB_CONTENTS, null);
            if(TextUtils.isEmpty(tab)){
                return;
            }else{
                try {
                    tabInfo = (SerializableSparseArray<TabContent>) SerializeUtil.deSerialize(tab);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // If decoding fails after an empty but non-null array was passed, tabInfo stays
                // that empty array. The loop below then finds no content and nothing changes.
                if(tabInfo == null){
                    return;
                }
            }
        }else{
            try {
                String tab = SerializeUtil.serialize(tabInfo);
                PreferenceProvider.instance(mContext).getDefaultEditor().putString(KEY_TAB_CONTENTS, tab).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Iterator<ITabView> iterator = mTabViewList.iterator();
        while (iterator.hasNext()){
            ITabView tabView = iterator.next();
            int id = tabView.getId();
            // Content is matched with the tab's id as the array key, and tabs with no entry keep
            // their current look.
            TabContent content = tabInfo.get(id);
            if(content == null){
                continue;
            }
            // The two null arguments are passed the same way for every tab.
            tabView.refresh(content.getImgUrl(), content.getAfterClickImgUrl(), null, null, content.getWorkflowName());
        }

    }


    /**
     * Serializable so that a whole array of these can be stored through SerializeUtil and read
     * back.
     */
    public static class TabContent implements Serializable {

        private String imgUrl;
        private String afterClickImgUrl;
        private String workflowName;


        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getAfterClickImgUrl() {
            return afterClickImgUrl;
        }

        public void setAfterClickImgUrl(String afterClickImgUrl) {
            this.afterClickImgUrl = afterClickImgUrl;
        }

        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }

    }
}
