/*
 * Builds REST URL prefixes by appending a fixed path segment to UrlProvider's base prefix;
 * MainNetworkUtil inherits these.
 */
package com.raldavik.sjlh.app.main.module.connection.ServiceInterface;

import com.raldavik.sjlh.common.base.UrlProvider;

public class NetworkBaseUtil {
    /**
     * restful风格url前缀
     *
     * @return
     */
    public static String getItemCenterPrefix(){
      return UrlProvider.getUrlPrefix()+"itemcenter/buyer/open/home/";
    }

    public static String getDeliveryPrefix() {
        return UrlProvider.getUrlPrefix()+"content/";
    }

}
