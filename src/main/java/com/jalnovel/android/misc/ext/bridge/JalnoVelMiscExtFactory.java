/*
 * Finds an IJalnoVelMiscExt implementation by reflection and keeps it for later calls. A class
 * named by a stored byte array is loaded. A no-argument method on it, also named by bytes, returns
 * the name of the implementation class. That class is then built through its no-argument
 * constructor.
 */
package com.jalnovel.android.misc.ext.bridge;

import com.jalnovel.android.misc.ext.base.IJalnoVelMiscExt;

import java.lang.reflect.Method;

public class JalnoVelMiscExtFactory {
    /**
     * Holder class, so INSTANCE is created only when getInstance first touches it.
     */
    private static class SingletonClassInstance {
        private static final JalnoVelMiscExtFactory INSTANCE = new JalnoVelMiscExtFactory();
    }

    private IJalnoVelMiscExt mGameProxy;

    public static JalnoVelMiscExtFactory getInstance() {
        return SingletonClassInstance.INSTANCE;
    }

    /**
     * Returns null on any exception, on a null class name, or on a class that doesn't implement
     * IJalnoVelMiscExt. Failures are not cached, so later calls retry the lookup.
     */
    public IJalnoVelMiscExt getRealGameSdk() {
        if (mGameProxy != null) {
            return mGameProxy;
        }
        try {
            Class<?> adapterClass = Class.forName(byteToString(JalnoVelMiscExtResource.STRING_NAME_1));
            Method method =
                    adapterClass.getMethod(byteToString(JalnoVelMiscExtResource.STRING_NAME_2));
            // Invoking on null works only if the method is static; a null class name falls through
            // to return null.
            String classname = (String) method.invoke(null);
            if (classname != null) {
                Class<?> cls = Class.forName(classname);
                Object factoryObj = cls.newInstance();
                if (factoryObj instanceof IJalnoVelMiscExt) {
                    mGameProxy = (IJalnoVelMiscExt) cls.newInstance();
                    return mGameProxy;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Decodes with the platform default charset.
     */
    public String byteToString(byte[] bytes) {
        return new String(bytes);
    }
}
