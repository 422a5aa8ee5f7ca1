/*
 * Checks the config module against the stub server. appLaunch should fetch the config and store it
 * together with the MD5 of its text, and a cache rule carrying extensions should serialize.
 */
package com.raldavik.configv2;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.raldavik.cache.bean.ExtensionInfo;
import com.raldavik.cache.bean.WebCacheRuleInfo;
import com.raldavik.configv2.provider.ConfigProvider;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.testsupport.ShopServerTest;
import com.raldavik.utils.DigestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import shopstub.ConfigApi;

@RunWith(RobolectricTestRunner.class)
public class ConfigModuleTest extends ShopServerTest {

    @Test
    public void appLaunchFetchesTheServersConfigAndStoresItWithItsMd5() throws Exception {
        // Cast to ConfigModule for getConfigMd5.
        ConfigModule module = (ConfigModule) ModuleManager.getModule(IConfig.class);
        module.appLaunch();

        // The expected MD5 is computed from the server's config text with the same helper.
        String md5 = DigestUtils.md5ToHex(ConfigApi.configText(server.store()));
        ConfigProvider provider = ConfigProvider.getInstance(RuntimeEnvironment.getApplication());
        // Polls for up to 10 s, idling the main looper and sleeping 20 ms each round; the assert
        // after it shows the mismatch on timeout.
        for (long end = System.currentTimeMillis() + 10000; !md5.equals(provider.getConfigMD5()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(md5, provider.getConfigMD5());
        assertEquals(md5, module.getConfigMd5());
        // homeUrl is compared with the server's seed data.
        assertEquals(server.store().seed("config").getString("homeUrl"), provider.getConfig().getHomeUrl());
    }

    @Test
    public void webCacheRulesWithExtensionsCanBeStored() throws Exception {
        ExtensionInfo js = new ExtensionInfo();
        js.setExtension("js");
        js.setValidPeriod(3600);
        WebCacheRuleInfo rules = new WebCacheRuleInfo();
        rules.setExtensions(Collections.singletonList(js));
        // writeObject throws NotSerializableException if any object in the graph isn't
        // Serializable, so passing without an exception is the check.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(rules);
    }
}
