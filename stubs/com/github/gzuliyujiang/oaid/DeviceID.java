// Stand-in for the outside OAID library com.github.gzuliyujiang.oaid, which no registry here
// serves. A device's ID service is not rebuilt: the id that the device would give is the secure
// setting "oaid"; with none, the device has no ID service and the getter gets an error.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceID {

    public static void getOAID(Context context, IGetter getter) {
        String oaid = Settings.Secure.getString(context.getContentResolver(), "oaid");
        if (TextUtils.isEmpty(oaid)) {
            getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
        } else {
            getter.onOAIDGetComplete(oaid);
        }
    }
}
