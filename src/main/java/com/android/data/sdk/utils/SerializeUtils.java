/*
 * Converts objects to and from byte arrays with Java object streams; every object reached must be
 * Serializable.
 */
package com.android.data.sdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of the stored records.
 */
public class SerializeUtils {

    public static byte[] serialization(Object object) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        // Closing flushes buffered data into bos, which toByteArray needs in order to return
        // complete bytes.
        oos.close();
        return bos.toByteArray();
    }

    /**
     * @return the object, or null when data is empty or unreadable
     */
    public static Object deSerialization(byte[] data) {
        // Null or empty input returns null before any stream is opened, because ObjectInputStream
        // fails on data with no header.
        if (data == null || data.length == 0) return null;
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return ois.readObject();
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }
}
