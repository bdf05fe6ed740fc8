/*
 * Each check reads one system property through a reflective call and counts it as present when the
 * value is neither null nor empty. isOplus tries two keys in turn.
 */
package com.ss.android.dypay.utils

import android.annotation.SuppressLint

/**
 * Tells the ROM from the system properties that each one sets.
 */
object RomChecker {

    fun isHarmonyOs(): Boolean = !getSystemProperty("hw_sc.build.platform.version").isNullOrEmpty()

    fun isMiui(): Boolean = !getSystemProperty("ro.miui.ui.version.name").isNullOrEmpty()

    // ColorOS and the other OPLUS ROMs: the current property, then the one of older releases.
    fun isOplus(): Boolean = !getSystemProperty("ro.build.version.oplusrom").isNullOrEmpty()
            || !getSystemProperty("ro.build.version.opporom").isNullOrEmpty()

    @SuppressLint("PrivateApi")
    private fun getSystemProperty(key: String): String? {
        // SystemProperties is a hidden class. Any failure, such as the class being absent
        // off-device, yields null, which the checks treat as not set.
        return try {
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, key) as String?
        } catch (ignore: Throwable) {
            null
        }
    }
}
