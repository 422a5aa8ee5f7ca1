/*
 * Reads the module list from assets/module.json and checks that each listed class is running. For
 * each class, ModuleManager must return an instance of it for at least one interface the class
 * implements.
 */
package com.raldavik.runtime;

import com.alibaba.fastjson.JSON;
import com.raldavik.runtime.bean.ModuleInfo;
import com.raldavik.utils.IOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {

    @Test
    public void applicationStartCreatesEveryModuleOfModuleJson() throws Exception {
        String json = IOUtils.toString(RuntimeEnvironment.getApplication().getAssets().open("module.json"), "utf-8");
        for (ModuleInfo.Module module : JSON.parseObject(json, ModuleInfo.class).getModules()) {
            Class<?> moduleClass = Class.forName(module.getName());
            boolean registered = false;
            // getInterfaces lists only the interfaces the class declares itself, not ones taken
            // from a superclass.
            for (Class<?> service : moduleClass.getInterfaces()) {
                // The |= keeps the flag true once any interface has matched.
                registered |= moduleClass.isInstance(ModuleManager.getModule(service));
            }
            assertTrue(module.getName() + " is not running", registered);
        }
    }
}
