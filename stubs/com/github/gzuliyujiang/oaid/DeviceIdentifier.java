// Stand-in for the outside OAID library com.github.gzuliyujiang.oaid, which no registry here
// serves. A device's ID service is not rebuilt: the id that the device would give is the secure
// setting "oaid" (which a test or the example sets); with none, the device has no ID service.
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

public class DeviceIdentifier {
    private static String oaid = "";

    /** Asks the device for its OAID once and keeps it for getOAID. */
    public static void register(Application application, IRegisterCallback callback) {
        DeviceID.getOAID(application, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                oaid = result;
                callback.onComplete(result, null);
            }

            @Override
            public void onOAIDGetError(Exception error) {
                callback.onComplete("", error);
            }
        });
    }

    /** @return the OAID that register found, else "" */
    public static String getOAID(Context context) {
        return oaid;
    }
}
