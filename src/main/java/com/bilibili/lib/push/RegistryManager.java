/*
 * Chooses the push registry the app uses and turns off the components of the registries it does
 * not use. createPushRegistry starts from the given registry, or from the switch strategy's
 * default when none is given, and returns it when its type passes the check for that type. If that
 * check fails, it retries once with the strategy's default registry, and otherwise returns an
 * EmptyPushRegistry. The strategy comes from the push config the first time it is needed and is
 * then cached; without one, a built-in strategy is used.
 */
package com.bilibili.lib.push;

import android.content.Context;

class RegistryManager {

    private static volatile IPushSwitchStrategy sPushSwitchStrategy = null;

    /**
     * With the built-in strategy, getDefaultType looks up the same class name on every call, so a
     * second call with that registry that also fails ends at the empty registry rather than
     * recursing further.
     */
    static IPushRegistry createPushRegistry(
            BPushManager manager,
            IPushRegistry preDefinedTypeRegistry
    ) {
        // The config supplies the per-type key objects whose isValid(context) decides acceptance
        // below.
        BPushConfig config = BPush.getPushConfig();
        Context context = manager.getContext();
        IPushRegistry registry = preDefinedTypeRegistry;
        // 空注册器
        if (registry == null) {
            // 获取默认注册器
            registry = getPushSwitchStrategy().getDefaultType();
            // No given registry and no default registry means push is effectively off.
            if (registry == null) {
                return new EmptyPushRegistry();
            }
        }
        // xiaomi
        if (registry.getPushType() == 2 && config.getPushMiKeys().isValid(context)) {
            return registry;
        }
        // huawei: keys are checked, but the registry is used either way
        if (registry.getPushType() == 3) {
            config.getPushHwKeys().isValid(context);
            return registry;
        }
        // jiguang: keys are checked, but the registry is used either way
        if (registry.getPushType() == 6) {
            config.getPushJKeys().isValid(context);
            return registry;
        }
        // oppo
        if (registry.getPushType() == 5 && config.getPushOppoKeys().isValid(context)) {
            return registry;
        }
        // vivo: keys are checked, but the registry is used either way
        if (registry.getPushType() == 8) {
            config.getPushVivoKeys().isValid(context);
            return registry;
        }
        // fcm
        if (registry.getPushType() == 7) {
            return registry;
        }
        // honor
        if (registry.getPushType() == 9 && config.getPushHonorKeys().isValid(context)) {
            return registry;
        }
        // Example: a type 5 registry with invalid keys and a type 2 default leads to one recursive
        // call with the type 2 registry; if its keys also fail, the default now has the same type,
        // so the empty registry is returned.
        IPushRegistry defaultRegistry = getPushSwitchStrategy().getDefaultType();
        if (defaultRegistry != null && defaultRegistry.getPushType() != registry.getPushType()) {
            return RegistryManager.createPushRegistry(manager, defaultRegistry);
        } else {
            return new EmptyPushRegistry();
        }
    }

    /**
     * Each block disables one known registry's components unless it is the active registry's type,
     * or it is the default type and isForce is false. Example: active type 3, default type 2,
     * isForce false leaves types 2 and 3 enabled and disables the rest; with isForce true only
     * type 3 stays enabled.
     */
    static void disablePushWithoutRegistered(Context context, IPushRegistry registry, IPushRegistry defaultType, boolean isForce) {
        // A null registry disables nothing, not even the non-default types.
        if (registry == null) return;
        BPushRegistryProvider provider = BPushRegistryProvider.INSTANCE;
        // xiaomi
        if (registry.getPushType() != 2 && (defaultType == null || defaultType.getPushType() != 2 || isForce)) {
            // Lookups that return null are skipped, so only registries the provider can supply are
            // touched.
            IPushRegistry registryMi = provider.get("com.bilibili.lib.push.MiPushRegistry");
            if (registryMi != null) {
                Utils.toggleComponentAvailability(context, false, registryMi.getPushComponents());
            }
        }
        // huawei
        if (registry.getPushType() != 3 && (defaultType == null || defaultType.getPushType() != 3 || isForce)) {
            IPushRegistry registryNewHw = provider.get("com.bilibili.lib.push.HuaweiNewPushRegistry");
            if (registryNewHw != null) {
                Utils.toggleComponentAvailability(context, false, registryNewHw.getPushComponents());
            }
        }
        // honor
        if (registry.getPushType() != 9 && (defaultType == null || defaultType.getPushType() != 9 || isForce)) {
            IPushRegistry registryHonor = provider.get("com.bilibili.lib.push.HonorPushRegistry");
            if (registryHonor != null) {
                Utils.toggleComponentAvailability(context, false, registryHonor.getPushComponents());
            }
        }
        // jiguang
        if (registry.getPushType() != 6 && (defaultType == null || defaultType.getPushType() != 6 || isForce)) {
            IPushRegistry registryJPush = provider.get("com.bilibili.lib.push.JPushRegistry");
            if (registryJPush != null) {
                Utils.toggleComponentAvailability(context, false, registryJPush.getPushComponents());
            }
        }
        // oppo
        if (registry.getPushType() != 5 && (defaultType == null || defaultType.getPushType() != 5 || isForce)) {
            IPushRegistry registryOppo = provider.get("com.bilibili.lib.push.OppoPushRegistry");
            if (registryOppo != null) {
                Utils.toggleComponentAvailability(context, false, registryOppo.getPushComponents());
            }
        }
        // vivo
        if (registry.getPushType() != 8 && (defaultType == null || defaultType.getPushType() != 8 || isForce)) {
            IPushRegistry registryVivo = provider.get("com.bilibili.lib.push.VivoPushRegistry");
            if (registryVivo != null) {
                Utils.toggleComponentAvailability(context, false, registryVivo.getPushComponents());
            }
        }
        // fcm
        if (registry.getPushType() != 7 && (defaultType == null || defaultType.getPushType() != 7 || isForce)) {
            IPushRegistry registryFcm = provider.get("com.bilibili.lib.push.FCMRegistry");
            if (registryFcm != null) {
                Utils.toggleComponentAvailability(context, false, registryFcm.getPushComponents());
            }
        }
    }

    /**
     * Double-checked locking on the volatile field means the config's strategy is read once;
     * replacing it in the config later has no effect here.
     */
    static IPushSwitchStrategy getPushSwitchStrategy() {
        if (sPushSwitchStrategy == null) {
            synchronized (RegistryManager.class) {
                if (sPushSwitchStrategy == null) {
                    IPushSwitchStrategy strategy = BPush.getPushConfig().getPushSwitchStrategy();
                    sPushSwitchStrategy = strategy != null ? strategy : getDefaultPushSwitchStrategy();
                }
            }
        }
        return sPushSwitchStrategy;
    }

    private static IPushSwitchStrategy getDefaultPushSwitchStrategy() {
        // Built-in strategy used when the config supplies none.
        return new IPushSwitchStrategy() {
            @Override
            public IPushRegistry switchPushType(Context context) {
                BPushRegistryProvider provider = BPushRegistryProvider.INSTANCE;
                IPushRegistry registryNewHw = provider.get("com.bilibili.lib.push.HuaweiNewPushRegistry");
                IPushRegistry registryHonor = provider.get("com.bilibili.lib.push.HonorPushRegistry");
                IPushRegistry registryMi = provider.get("com.bilibili.lib.push.MiPushRegistry");
                IPushRegistry registryOppo = provider.get("com.bilibili.lib.push.OppoPushRegistry");
                IPushRegistry registryVivo = provider.get("com.bilibili.lib.push.VivoPushRegistry");
                if (registryNewHw != null && registryNewHw.isSupport()) {
                    return registryNewHw;
                } else if (registryMi != null && registryMi.isSupport()) {
                    return registryMi;
                } else if (registryHonor != null && registryHonor.isSupport()) {
                    return registryHonor;
                } else if (registryOppo != null && registryOppo.isSupport()) {
                    return registryOppo;
                } else if (registryVivo != null && registryVivo.isSupport()) {
                    return registryVivo;
                }
                return null;
            }

            @Override
            public IPushRegistry getDefaultType() {
                // May return null, in which case createPushRegistry called without a registry
                // returns an EmptyPushRegistry.
                return BPushRegistryProvider.INSTANCE.get("com.bilibili.lib.push.MiPushRegistry");
            }
        };
    }

    /**
     * Labels the numeric push types used above; any other value, including negative or unknown
     * types, becomes "empty".
     */
    static String toString(int pushType) {
        switch (pushType) {
            case 2:
                return "xiaomi";
            case 9:
                return "honor";
            case 3:
                return "huawei";
            case 6:
                return "jiguang";
            case 5:
                return "oppo";
            case 8:
                return "vivo";
            case 7:
                return "fcm";
            default:
                return "empty";
        }
    }
}
