/*
 * Data holder for the module list, in which each Module entry has a class name and an integer
 * priority, read and written through getters and setters.
 */
package com.raldavik.runtime.bean;

import java.util.List;

/**
 * assets/module.json: {"modules":[{"name":"<module class>","priority":N}]}.
 */
public class ModuleInfo {

    private List<Module> modules;

    public List<Module> getModules() {
        return modules;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }

    public static class Module {
        private String name;
        /**
         * priority is a primitive int, so it defaults to 0 until it is set.
         */
        private int priority;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }
    }
}
