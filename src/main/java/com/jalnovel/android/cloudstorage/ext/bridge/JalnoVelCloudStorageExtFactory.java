/*
 * Finds the cloud storage implementation by reflection and caches the first success in a
 * process-wide singleton. getRealGameSdk calls a static method, located through names held as
 * resource bytes, to get a class name. It then loads that class and instantiates it with its
 * no-argument constructor.
 */
package com.jalnovel.android.cloudstorage.ext.bridge;

import com.jalnovel.android.cloudstorage.ext.base.IJalnoVelCloudStorageExt;

import java.lang.reflect.Method;

public class JalnoVelCloudStorageExtFactory {
    private static class SingletonClassInstance {
        private static final JalnoVelCloudStorageExtFactory INSTANCE = new JalnoVelCloudStorageExtFactory();
    }
    /**
     * 获取对象
     */
    public static JalnoVelCloudStorageExtFactory getInstance() {
        return SingletonClassInstance.INSTANCE;
    }


    private IJalnoVelCloudStorageExt mGameProxy;

    public IJalnoVelCloudStorageExt getRealGameSdk() {
        if (mGameProxy != null) {
            return mGameProxy;
        }

        // Resolve the implementation class name via reflection and instantiate it
        try {
            Class<?> adapterClass = Class.forName(byteToString(JalnoVelCloudStorageExtResource.STRING_NAME_1));
            Method method = adapterClass.getMethod(byteToString(JalnoVelCloudStorageExtResource.STRING_NAME_2));
            // A null receiver only works if the looked-up method is static and takes no arguments.
            // Its String result names the implementation class.
            String classname = (String)method.invoke(null);
            if (classname != null) {
                Class<?> gameProxyCl = Class.forName(classname);
                // A null name, a class that does not implement the interface, or any exception
                // leaves mGameProxy null and returns null. The next call then repeats the whole
                // lookup.
                if (gameProxyCl.newInstance() instanceof IJalnoVelCloudStorageExt) {
                    mGameProxy = (IJalnoVelCloudStorageExt)gameProxyCl.newInstance();
                    return mGameProxy;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes using the platform default charset.
     */
    public String byteToString(byte[] bytes) {
        return new String(bytes);
    }
}
