/*
 * Two constants, WEB and ANDROID, with no fields or behavior.
 */
package com.weldevio.model.enums;

public enum SecureType {

    WEB,
    ANDROID
}
