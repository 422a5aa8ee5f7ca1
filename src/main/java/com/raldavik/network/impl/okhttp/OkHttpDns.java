/*
 * Resolves hostnames for an OkHttp client through an HTTPDNS service, and uses the system resolver
 * when the service gives no address. One lazily created instance owns the service, which is
 * configured once with a fixed host list. That list is pre-resolved and is also the only set of
 * names allowed through HTTPDNS. A degradation filter tells the service to skip HTTPDNS for any
 * unlisted host, and for every host while an HTTP proxy is detected.
 */
package com.raldavik.network.impl.okhttp;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {

    private static String accountID = "YOUR_HTTPDNS_ACCOUNT_ID";

    /**
     * Matching against this list is exact string equality, so a subdomain that is not written out
     * here is degraded to system DNS.
     */
    private static String[] DNS_WHITE_LIST = {
            "www.shop.example",
            "gray.shop.example",
            "daily.shop.example",
            "h5.m.shop.example",
            "gray.m.shop.example",
            "daily.m.shop.example",
            "cdn.shop.example",
            "webresources.oss.example",
            "sp.shop.example",
            "imgsize.shop.example",
            "bigmouth.market.example",
            "gopay.shop.example"
    };

    private static OkHttpDns instance;
    private HttpDnsService httpdns;
    private OkHttpDns(Context context){
        httpdns = httpDNSCreateAndInit(context);
    }
    /**
     * The instance is created on the first call only. Context arguments on later calls are
     * ignored, because the service is built just once.
     */
    public static OkHttpDns getInstance(Context context){
        if(instance == null){
            instance = new OkHttpDns(context);
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Falls back to system DNS when HTTPDNS has no resolved address yet
        String ip = httpdns.getIpByHostAsync(hostname);
        if (ip != null) {
            // The service returns an IP literal, so getAllByName parses it into a single address
            // without doing another lookup.
            return Arrays.asList(InetAddress.getAllByName(ip));
        } else {
            return Dns.SYSTEM.lookup(hostname);
        }
    }

    private static HttpDnsService httpDNSCreateAndInit(final Context ctx) {

        HttpDnsService service = HttpDns.getService(ctx, accountID);
        final List<String> httpDNSWhiteList = new ArrayList<>();
        Collections.addAll(httpDNSWhiteList, DNS_WHITE_LIST);
        service.setDegradationFilter(new DegradationFilter() {
            @Override
            public boolean shouldDegradeHttpDNS(String hostName) {
                // Returning true degrades the host, sending it away from HTTPDNS. The checks run
                // in order: empty list, host not listed, proxy present.
                if (httpDNSWhiteList == null || httpDNSWhiteList.isEmpty()) {
                    return true;
                }
                if (!httpDNSWhiteList.contains(hostName)) {
                    return true;
                }

                // This runs on each filter query, so a proxy configured after startup still causes
                // degradation.
                if (detectIfProxyExist(ctx)) {
                    return true;
                }
                return false;
            }
        });


        if (httpDNSWhiteList != null) {
            service.setPreResolveHosts((ArrayList) httpDNSWhiteList);
        }
        service.setExpiredIPEnabled(false );
        service.setLogEnabled( false);
        return service;
    }

    /**
     * On API 14 and later, reads the http.proxyHost and http.proxyPort system properties, mapping
     * a missing port to -1; older releases ask android.net.Proxy instead. A proxy counts only when
     * both host and port are set. For example, a host with no port gives -1 and returns false. A
     * non-numeric port property makes parseInt throw.
     */
    private static boolean detectIfProxyExist(Context context) {
        boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        String proxyHost;
        int proxyPort;

        if (IS_ICS_OR_LATER) {
            proxyHost = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyHost = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        return (proxyHost != null && proxyPort != -1);
    }


}
