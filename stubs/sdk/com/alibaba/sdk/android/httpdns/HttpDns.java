// Stand-in for the Aliyun HTTPDNS SDK (not served by any registry). The HTTPDNS service can't be
// reached from here, so the service never has an answer: every lookup falls back to system DNS.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.ArrayList;

public class HttpDns {

    private static HttpDnsService sService;

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        if (sService == null) {
            // One shared service whatever the context or account id; its setters keep nothing,
            // whereas the SDK's service acts on them.
            sService = new HttpDnsService() {
                @Override
                public String getIpByHostAsync(String host) {
                    return null;
                }

                @Override
                public void setDegradationFilter(DegradationFilter filter) {
                }

                @Override
                public void setPreResolveHosts(ArrayList<String> hosts) {
                }

                @Override
                public void setExpiredIPEnabled(boolean enabled) {
                }

                @Override
                public void setLogEnabled(boolean enabled) {
                }
            };
        }
        return sService;
    }
}
