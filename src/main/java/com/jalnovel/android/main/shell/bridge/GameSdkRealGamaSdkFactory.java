/*
 * Loads the real SDK implementation by reflection and caches it in a lazily created singleton. The
 * class to load comes from a static no-argument method on a loader class; both the loader class
 * name and the method name are stored as byte arrays. The instance is created once and then
 * reused. If any step fails, or the method returns null, the result is null and a later call tries
 * again.
 */
package com.jalnovel.android.main.shell.bridge;

import com.jalnovel.android.main.shell.base.IJalnoVel;

import java.lang.reflect.Method;

/**
 * 游戏侧创建游戏真实SDK的工厂类
 */
public class GameSdkRealGamaSdkFactory {
    private IJalnoVel mGameProxy; // 真实SDK的代理

    private static class SingletonClassInstance {
        private static final GameSdkRealGamaSdkFactory INSTANCE = new GameSdkRealGamaSdkFactory();
    }

    public static GameSdkRealGamaSdkFactory getInstance() {
        return SingletonClassInstance.INSTANCE;
    }

    /**
     * 获取真实SDK实例
     *
     * @return 真实SDK实例
     */
    public IJalnoVel getRealGameSdk() {
        // A cached proxy is returned without any reflection, so the class is instantiated at most
        // once per successful load.
        if (mGameProxy != null)
            return mGameProxy;

        try {
            Class<?> adapterClass = Class.forName(byteToString(GameShellSDKResource.STRING_NAME_1));
            Method method = adapterClass.getMethod(byteToString(GameShellSDKResource.STRING_NAME_2));
            String classname = (String) method.invoke(null);
            if (null != classname) {
                Class<?> cls = Class.forName(classname);
                // This needs a public no-argument constructor, and the class must implement
                // IJalnoVel or a ClassCastException is caught below.
                mGameProxy = (IJalnoVel) cls.newInstance();
                return mGameProxy;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the platform default charset.
     */
    public String byteToString(byte[] bytes) {
        return new String(bytes);
    }
}
