/*
 * Names the two ways a caller can ask for a device value: reuse the stored value, or read it
 * again.
 */
package com.base.commonlib.device;

/**
 * CACHE answers with the value already read when there is one; REAL_TIME reads it again.
 */
public enum ValueType {
    CACHE,
    REAL_TIME
}
