// Stand-in for the Aliyun HTTPDNS SDK (not served by any registry): the resolver service.
package com.alibaba.sdk.android.httpdns;

import java.util.ArrayList;

public interface HttpDnsService {
    /** The resolved IP, or null when HTTPDNS has none (the caller then uses system DNS). */
    String getIpByHostAsync(String host);

    void setDegradationFilter(DegradationFilter filter);

    void setPreResolveHosts(ArrayList<String> hosts);

    void setExpiredIPEnabled(boolean enabled);

    void setLogEnabled(boolean enabled);
}
