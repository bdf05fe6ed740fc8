// Stand-in for the outside MSA device-ID library com.bun.miitmdid, which no registry here serves.
// A device's ID service is not rebuilt: the ids that the device would give are the secure
// settings "oaid", "vaid" and "aaid" (which a test or the example sets); with none, the device
// has no ID service and InitSdk answers 1008612, device not supported.
package com.bun.miitmdid.core;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    static final int INIT_OK = 0;
    static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /** Reports the device's ids to the listener, or answers that the device has none. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        ContentResolver resolver = context.getContentResolver();
        String oaid = Settings.Secure.getString(resolver, "oaid");
        String vaid = Settings.Secure.getString(resolver, "vaid");
        String aaid = Settings.Secure.getString(resolver, "aaid");
        if (TextUtils.isEmpty(oaid) && TextUtils.isEmpty(vaid) && TextUtils.isEmpty(aaid)) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid == null ? "" : oaid;
            }

            @Override
            public String getVAID() {
                return vaid == null ? "" : vaid;
            }

            @Override
            public String getAAID() {
                return aaid == null ? "" : aaid;
            }
        });
        return INIT_OK;
    }
}
