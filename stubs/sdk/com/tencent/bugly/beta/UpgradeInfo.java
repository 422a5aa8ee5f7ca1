/* Stand-in for Tencent Bugly's upgrade description. */
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public int upgradeType;
    public String versionName;
}
