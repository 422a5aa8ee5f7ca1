/*
 * Rewrites a URL so its host is replaced by an IP address resolved through the Alibaba HttpDNS
 * service, returning null when no IP is available yet or anything fails. The service is created
 * lazily on the first getIpUrl call and then kept in a static field for all later calls. At
 * creation it gets a degradation filter, which decides per host whether HttpDNS may be used. The
 * protocol captured in that filter is the one from the URL passed on that first call. The filter
 * also consults detectIfProxyExist, so a configured HTTP proxy makes a listed host skip HttpDNS.
 */
package com.raldavik.network.utils;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.net.URL;
import java.util.List;

public class HttpDNSUtils {
    private static HttpDnsService httpdns;
    private static String accountID = "YOUR_ACCOUNT_ID";

    /**
     * 使用HttpDNS解析获取到原url中对应的IP地址
     *
     * @param originalUrl 原始url（以http或https开头）
     * @return 解析成功以ip形式返回，解析不成功返回null
     */
    public static String getIpUrl(Context context, String originalUrl) {
        String ipUrl = null;
        try {
            URL url = new URL(originalUrl);
            String protocol = url.getProtocol();
            // Initialization happens only once, so the protocol of this first URL is the one the
            // degradation filter keeps for every later host.
            if (httpdns == null) {
                httpDNSCreateAndInit(context, protocol);
            }
            //注意HttpDnsService.getIpByHostAsync是异步接口，尚未解析到时返回空
            String ip = httpdns.getIpByHostAsync(url.getHost());
            // Because the lookup is asynchronous, a host not yet resolved yields null here and the
            // method returns null; a later call for the same host may then succeed.
            if (ip != null) {
                //替换url中的host为HttpDns得到的ip
                Log.d("HTTPDNS Demo", "Get IP: " + ip + " for host: " + url.getHost() + " from HTTPDNS successfully!");
                ipUrl = originalUrl.replaceFirst(url.getHost(), ip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipUrl;
    }

    private static void httpDNSCreateAndInit(final Context context, final String protocol) {
        //第一步，创建解析实例
        httpdns = HttpDns.getService(context, accountID);

        //第二步，根据预案对当前请求进行降级处理
        DegradationFilter degradationFilter = new DegradationFilter() {

            // Returning true means the host is resolved by normal DNS instead of HttpDNS. False
            // results only when the protocol is "http", the host is in the white list and no proxy
            // is detected.
            @Override
            public boolean shouldDegradeHttpDNS(String hostName) {
                //降级
                boolean DEGRADATION = true;

                boolean isHttp = protocol.equals("http");

                List<String> hostWhiteList = null;
                if (!isHttp) {
                    //不是http类型的请求，不用httpdns解析
                    DEGRADATION = true;
                } else if (hostWhiteList == null || hostWhiteList.isEmpty()) {
                    //列表为空，不用httpdns解析
                    DEGRADATION = true;
                } else if (hostWhiteList.contains(hostName)
                        && !detectIfProxyExist(context)                  //无代理
                        ) {
                    //如果这个host在列表中且无代理，就可以走httpdns解析
                    DEGRADATION = false;
                } else {
                    //否则，不用httpdns解析
                    DEGRADATION = true;
                }
                return DEGRADATION;
            }
        };

        //当这个函数返回true时，该域名不走HttpDNS解析
        httpdns.setDegradationFilter(degradationFilter);

        //第三步，不允许返回过期的IP
        httpdns.setExpiredIPEnabled(false);

        //false不开启日志
        httpdns.setLogEnabled(false);
    }

    /**
     * 通过当前系统的代理设置，判断是否存在代理
     *
     * @param context
     * @return boolean：存在与否
     */
    private static boolean detectIfProxyExist(Context context) {
        //当前网络的http代理host和port
        String proxyHost = "";
        int proxyPort = -1;
        //是否存在代理
        boolean hasProxy = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proxyHost = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt(port != null ? port : "-1");
        } else {
            proxyHost = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }

        // A proxy counts only when both a host and a port are known; with a host set but no port
        // property, the port falls back to -1 and this reports no proxy.
        if (proxyHost == null || proxyPort == -1) {
            hasProxy = false;
        } else {
            hasProxy = true;
        }
        return hasProxy;
    }
}
