/*
 * Holds three endpoint file names as public string constants.
 */
package com.raldavik.sjlh.app.main.module.connection.ServiceInterface;

public class InterfaceName {
    //接口名称
    public static final String ITEMS = "getItems.jsonp";
    public static final String LOCATE = "locate.do";
    public static final String SHOP = "shop.do";
}
