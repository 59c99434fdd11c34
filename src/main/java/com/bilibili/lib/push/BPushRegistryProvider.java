/*
 * Caches one registry per class name, built through its no-argument constructor; get is
 * synchronized, so two threads asking for the same class never create two instances.
 */
package com.bilibili.lib.push;

import java.util.HashMap;
import java.util.Map;

/**
 * Vendor registries by class name, made once by reflection; null when the vendor is not bundled.
 */
public enum BPushRegistryProvider {
    INSTANCE;

    private final Map<String, IPushRegistry> mRegistries = new HashMap<>();

    public synchronized IPushRegistry get(String className) {
        IPushRegistry registry = mRegistries.get(className);
        if (registry == null) {
            try {
                registry = (IPushRegistry) Class.forName(className).getDeclaredConstructor().newInstance();
                mRegistries.put(className, registry);
            } catch (Throwable t) {
                BPushLog.w("BPushRegistryProvider", "no registry " + className);
            }
        }
        return registry;
    }
}
