/*
 * Field-only annotation kept at runtime so reflection can read isNeed; an unmarked field is not
 * checked, and a bare marker means level 1.
 */
package com.android.data.sdk.domain.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field CommonTools.checkIntegrity requires: isNeed 1 = not null, 2 = not null and not "".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NeedField {
    int isNeed() default 1;
}
