/*
 * Reports whether a target package is locked or restricted, picking a source by ROM or brand. On
 * HarmonyOS or MIUI it merges parental-control secure settings with a computed lock code. On OPLUS
 * it asks a system service through a raw binder transaction. On vivo or Xiaomi brands it returns
 * raw secure-setting values. The two secure-setting readers share one rule: missing or empty
 * values are dropped, so returned maps hold only non-empty entries.
 */
package com.ss.android.dypay.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import java.util.HashMap
import java.util.Locale

object AppLockHelper {

    @SuppressLint("PrivateApi")
    fun getLockStatusMap(context: Context, targetPkgName: String): Map<String, String>? {
        // Only the first matching branch runs, and any other device yields null.
        return if (RomChecker.isHarmonyOs() || RomChecker.isMiui()) {
            (getSecureStrings(context, parentControlKeys) ?: HashMap()).apply {
                this["aweme_lock_status"] = getAppLockStatus(context, targetPkgName).toString()
            }
        } else if (RomChecker.isOplus()) {
            mapOf(
                "aweme_lock_status" to getOplusStatus(targetPkgName).toString()
            )
        } else if (TextUtils.equals("vivo", Build.BRAND?.lowercase(Locale.getDefault()))) {
            getSecureStrings(context, timeManagerKeys)
        } else if (TextUtils.equals("xiaomi", Build.BRAND?.lowercase(Locale.getDefault()))) {
            getSecureStrings(context, accessControlKeys)
        } else {
            null
        }
    }

    // Asks the OPLUS access-control system service whether the package is locked:
    // 1 locked, 0 not locked, -1 service unavailable, -2 unsupported or failed.
    private fun getOplusStatus(pkgName: String): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return -2
        }
        var binder: IBinder? = null
        try {
            val getService = Class.forName("android.os.ServiceManager")
                .getDeclaredMethod("getService", String::class.java)
            // If the reflective lookup throws, binder stays null and the method returns -1 below.
            binder = getService.invoke(null, "oplus_accesscontrol") as IBinder
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        try {
            binder?.let {
                val _data = Parcel.obtain()
                val _reply = Parcel.obtain()
                _data.writeInterfaceToken("com.oplus.app.IOplusAccessControlManager")
                _data.writeString(pkgName)
                _data.writeInt(Process.myUserHandle().hashCode())
                it.transact(7, _data, _reply, 0)
                // readException rethrows an error reported by the service, and the catch below
                // turns it into -2.
                _reply.readException()
                return if (0 != _reply.readInt()) 1 else 0
            } ?: return -1
        } catch (ex: Throwable) {
            ex.printStackTrace()
            return -2
        }
    }

    /**
     * Returns -1 for an empty name or any error, 0 when the lock feature is off, 1 when the
     * package is in the lock list, 2 when it is in the unlocked list, and 3 otherwise.
     */
    fun getAppLockStatus(context: Context, packageName: String): Int {
        try {
            if (packageName.isEmpty()) return -1
            val status = getSecureString(context, "app_lock_func_status")
            if (status == "1") {
                // Wrapping both the list and the name in semicolons matches whole entries only:
                // ";a.b;c.d;" contains ";c.d;" but not ";c;".
                if (";${getSecureString(context, "app_lock_list")};".contains(";${packageName};")) {
                    return 1
                }
                if (";${getSecureString(context, "applock_unlocked_list")};".contains(";${packageName};")) {
                    return 2
                }
                return 3
            } else {
                return 0
            }
        } catch (t: Throwable) {
            return -1
        }
    }

    @JvmField
    val parentControlKeys = arrayOf("parentcontrol_screentime_status", "childmode_status")

    @JvmField
    val timeManagerKeys = arrayOf("key_time_manager_function_switch")

    @JvmField
    val accessControlKeys = arrayOf("access_control_lock_enabled")

    /**
     * Empty values and exceptions both map to null, so callers need to check only for null.
     */
    fun getSecureString(c: Context?, k: String): String? {
        try {
            val value = Settings.Secure.getString(c?.contentResolver, k)
            if (!value.isNullOrEmpty()) return value
        } catch (ignore: Exception) {
        }
        return null
    }

    /**
     * The map is created lazily, so the result is null when no key has a non-empty value.
     */
    fun getSecureStrings(c: Context?, keys: Array<String>): HashMap<String, String>? {
        var values: HashMap<String, String>? = null
        keys.forEach {
            val value = try {
                Settings.Secure.getString(c?.contentResolver, it).let { s ->
                    if (s.isNullOrEmpty()) null else s
                }
            } catch (ignore: Exception) {
                null
            }
            if (null != value) {
                if (null == values) {
                    values = hashMapOf()
                }
                values!![it] = value
            }
        }
        return values
    }
}
