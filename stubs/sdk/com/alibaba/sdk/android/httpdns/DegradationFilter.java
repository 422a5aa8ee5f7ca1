// Stand-in for the Aliyun HTTPDNS SDK (not served by any registry): the callback that keeps a host on system DNS.
package com.alibaba.sdk.android.httpdns;

public interface DegradationFilter {
    boolean shouldDegradeHttpDNS(String hostName);
}
