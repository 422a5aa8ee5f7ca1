/* Stand-in for the WeChat SDK's shared web page (share service, not available here). */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
