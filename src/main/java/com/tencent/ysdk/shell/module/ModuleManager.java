/*
 * Keeps one lazily created instance per module name in a map guarded by the manager's lock. The
 * only name it knows is antiAddiction, which gets an AntiAddictionModule.
 */
package com.tencent.ysdk.shell.module;

import com.tencent.ysdk.shell.module.antiaddiction.impl.AntiAddictionModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates each module once, on its first lookup, and hands it out by its registered name.
 */
public class ModuleManager {
    private static final ModuleManager instance = new ModuleManager();

    private final Map<String, Module> modules = new HashMap<String, Module>();

    public static ModuleManager getInstance() {
        return instance;
    }

    /**
     * Returns null for a name that no module is registered under.
     */
    public synchronized Module getModuleByName(String name) {
        Module module = modules.get(name);
        // synchronized stops two threads from both creating a module for the same name. Once a
        // module is stored, every later call returns that same object.
        if (module == null && "antiAddiction".equals(name)) {
            module = new AntiAddictionModule();
            modules.put(name, module);
        }
        return module;
    }
}
