/*
 * Reflection helpers that turn annotated request-parameter objects into a validation message, a
 * query string or a body map, copy getter values from one object to another, and read the first
 * line of an asset or a manifest meta-data entry. The three annotation-driven methods share one
 * pattern. Each walks the fields declared on the target's own class and reads the annotation flag
 * through reflection. It then reads the value either directly or through a public getter named get
 * plus the capitalised field name. No per-call state is kept, so the methods may be called in any
 * order on the one shared instance.
 */
package com.android.data.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.data.sdk.domain.interfaces.NeedField;
import com.android.data.sdk.domain.interfaces.RequestParamsField;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonTools {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile CommonTools instance;

    private CommonTools() {
    }

    public static CommonTools getInstance() {
        // The outer check skips the lock once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (CommonTools.class) {
                if (null == instance) {
                    instance = new CommonTools();
                }
            }
        }
        return instance;
    }

    /**
     * 通过注解完整性检查某对象中所有需要字段
     *
     * @param target target
     * @return 空字符串:注解检查合法，字符串:不合法信息
     */
    public String checkIntegrity(Object target) {
        // Only fields declared by the target's own class are checked, not inherited ones.
        if (null == target)
            throw new NullPointerException("checkIntegrity target is null!");
        Field[] propertys = target.getClass().getDeclaredFields();
        Method method;
        for (Field property : propertys) {
            // setAccessible lets property.get read private fields; without it the read would throw
            // and be swallowed by the catch below.
            property.setAccessible(true);
            if (property.isAnnotationPresent(NeedField.class)) {
                Annotation annoan = property.getAnnotation(NeedField.class);
                try {
                    method = NeedField.class.getMethod("isNeed");
                    int result = (Integer) method.invoke(annoan);
                    // isNeed 1 rejects a null value; isNeed 2 also rejects a value whose toString
                    // has length zero; any other isNeed value places no rule on the field.
                    if (result == 1) {
                        if (null == property.get(target)) {
                            // Returns on the first failing field, so only one problem is reported
                            // even when several are invalid; the name and text are joined with no
                            // space.
                            return property.getName() + "can't be null!";
                        }
                    } else if (result == 2) {
                        if (null == property.get(target)) {
                            return property.getName() + "can't be null!";
                        }
                        if (TextUtils.isEmpty(property.get(target).toString())) {
                            return property.getName() + "can't be \"\"!";
                        }
                    }

                } catch (Exception e) {
                    // A reflection failure is logged and that field is treated as passing, so the
                    // check can still end with an empty result.
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }
        // An empty string means every NeedField rule held.
        return "";
    }

    /**
     * 将上传参数类中使用注解方式标志的字段拼接到url<br/>
     * 示例：@RequestParamsField<br/>
     * private String carm_id;//vid
     *
     * @param target target
     * @return "car=1&type=2"
     */
    public String catRequestParams(Object target) {
        StringBuilder url = new StringBuilder();
        if (null == target)
            throw new NullPointerException("catRequestParams target is null!");
        // Fields with isParams true are read through public getters, so a field carId is read via
        // getCarId; parameter order follows getDeclaredFields, whose order the JVM does not
        // guarantee.
        Field[] propertys = target.getClass().getDeclaredFields();
        Method method;
        for (Field property : propertys) {
            property.setAccessible(true);
            if (property.isAnnotationPresent(RequestParamsField.class)) {
                Annotation annoan = property.getAnnotation(RequestParamsField.class);
                try {
                    method = RequestParamsField.class.getMethod("isParams");
                    boolean result = (Boolean) method.invoke(annoan);
                    if (result) {
                        String fieldName = property.getName();
                        String firstLetter = fieldName.substring(0, 1).toUpperCase(Locale.ROOT);
                        String getter = "get" + firstLetter + fieldName.substring(1);
                        Method getMethod = target.getClass().getMethod(getter);
                        Object value = getMethod.invoke(target);
                        // A null value throws in toString and the catch skips that field, so nulls
                        // are left out; values are URL-encoded with the one-argument
                        // URLEncoder.encode, which uses the platform default charset, while names
                        // are appended as is.
                        url.append(fieldName).append('=').append(URLEncoder.encode(value.toString())).append('&');
                    }
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }
        // Drops the trailing separator, so car=1&type=2& becomes car=1&type=2; if no field was
        // written the result stays empty.
        if (url.length() > 0)
            url.delete(url.length() - 1, url.length());
        return url.toString();
    }


    /**
     * Same field and getter selection as catRequestParams, but values are kept unencoded and may
     * be null, since HashMap accepts null values; a field whose getter is missing or throws is
     * logged and left out.
     */
    public Map<String, Object> params2BodyMap(Object target) {
        if (null == target)
            throw new NullPointerException("params2BodyMap target is null!");
        Map<String, Object> temp = new HashMap<>();
        Field[] propertys = target.getClass().getDeclaredFields();
        Method method;
        for (Field property : propertys) {
            property.setAccessible(true);
            if (property.isAnnotationPresent(RequestParamsField.class)) {
                Annotation annoan = property.getAnnotation(RequestParamsField.class);
                try {
                    method = RequestParamsField.class.getMethod("isParams");
                    boolean result = (Boolean) method.invoke(annoan);
                    if (result) {
                        String fieldName = property.getName();
                        String firstLetter = fieldName.substring(0, 1).toUpperCase(Locale.ROOT);
                        String getter = "get" + firstLetter + fieldName.substring(1);
                        Method getMethod = target.getClass().getMethod(getter);
                        Object value = getMethod.invoke(target);
                        temp.put(fieldName, value);
                    }
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }
        return temp;
    }


    /**
     * 利用反射将parent中的值写入到子类中
     *
     * @param lowerObject 子
     * @param paretObject 父
     */
    public void copyParentObject(Object lowerObject, Object paretObject) {
        if (null == lowerObject || null == paretObject)
            throw new NullPointerException("copyParentObject target is null!");
        // Only fields declared directly on the source's class are copied, and only where the
        // source has a public getter and the target a public setter taking exactly the field's
        // type; any other field is logged and skipped, so the copy may be partial.
        Field[] parentPropertys = paretObject.getClass().getDeclaredFields();
        for (Field field : parentPropertys) {
            if (!field.isSynthetic()) {
                String fieldName = field.getName();
                String firstLetter = fieldName.substring(0, 1).toUpperCase(Locale.ROOT);
                String getter = "get" + firstLetter + fieldName.substring(1);
                String setter = "set" + firstLetter + fieldName.substring(1);
                try {

                    Method getMethod = paretObject.getClass().getMethod(getter);

                    Object value = getMethod.invoke(paretObject);
                    Method setMethod = lowerObject.getClass().getMethod(setter, field.getType());
                    setMethod.invoke(lowerObject, value);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }
    }


    /**
     * Returns only the first line of the asset, decoded with the platform default charset; an
     * empty file or any error, such as a missing asset, yields an empty string.
     */
    public String readAssets(Context context, String filename) {
        String result = "";
        try {
            InputStream is = context.getAssets().open(filename);
            InputStreamReader isr = new InputStreamReader(is, Charset.defaultCharset());
            BufferedReader br = new BufferedReader(isr);
            String mimeTypeLine;
            while ((mimeTypeLine = br.readLine()) != null) {
                result = mimeTypeLine;
                break;
            }
            // Closing the reader also closes the asset stream beneath it.
            isr.close();
        } catch (Throwable e) {
            LogUtils.printThrowable(e);
        }
        return result;
    }


    /**
     * 获取配置在manifest.xml中的配置信息
     *
     * @param context context
     * @param key     key
     * @return Object
     * @throws PackageManager.NameNotFoundException NameNotFoundException
     */
    public Object readApplicationMeta(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        // Null when the app declares no meta-data or lacks the key; values keep the type Android
        // parsed from the manifest, such as Integer or Boolean, hence the Object return type.
        return info.metaData == null ? null : info.metaData.get(key);
    }

}
