/*
 * Wraps an OAID library behind a singleton. initOaid registers the application and only logs the
 * outcome. getOaid first tries a synchronous read and, when that is empty, falls back to an
 * asynchronous query, passing the result to the caller's callback.
 */
package com.fendatro.oaid;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.github.gzuliyujiang.oaid.IRegisterCallback;

public class OaidUtilsTest {
    private static final OaidUtilsTest instance = new OaidUtilsTest();

    public static OaidUtilsTest getInstance() {
        return instance;
    }

    public interface OaidCallback {
        void onGetOaid(String oaid);
    }

    /**
     * The callback only logs; the OAID it receives is not stored here, so getOaid reads it again
     * from the library.
     */
    public void initOaid(Application application) {
        DeviceIdentifier.register(application, new IRegisterCallback() {
            @Override
            public void onComplete(String oaid, Exception e) {
                Log.i("fendatro", "init oaid: " + oaid);
                if (e != null) {
                    Log.e("fendatro", "init oaid error: " + e.toString());
                }
            }
        });
    }

    /**
     * A non-empty synchronous value is delivered at once on the calling thread. Otherwise the
     * callback gets the async result, or an empty string on error, on whichever thread the library
     * calls back on.
     */
    public void getOaid(Context context, OaidCallback callback) {
        String oaid = DeviceIdentifier.getOAID(context);
        if (!TextUtils.isEmpty(oaid)) {
            Log.i("fendatro", "get oaid by synchronized: " + oaid);
            callback.onGetOaid(oaid);
            return;
        }

        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                Log.i("fendatro", "get oaid by async: " + oaid);
                callback.onGetOaid(oaid);
            }

            @Override
            public void onOAIDGetError(Exception e) {
                Log.i("fendatro", "get oaid error: " + e.toString());
                callback.onGetOaid("");
            }
        });
    }
}
