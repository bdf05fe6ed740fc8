/*
 * Runs MDIDHelper under Robolectric with the stubbed MSA library, which takes the secure settings
 * oaid, vaid and aaid as the device's ids. It checks the three ids that the helper's callback
 * reports, with those settings present and with none.
 */
package com.fendatro.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MDIDHelperTest {

    /**
     * Starts a helper and blocks until its callback fires once. The callback may run on another
     * thread, and countDown happens-before await returns, so the array writes are visible here.
     * The five-second limit turns a callback that never comes into a failed assertion instead of a
     * hung test.
     */
    private String[] search(Application app) throws InterruptedException {
        String[] ids = new String[3];
        CountDownLatch reported = new CountDownLatch(1);
        new MDIDHelper(app, (oaid, vaid, aaid) -> {
            ids[0] = oaid;
            ids[1] = vaid;
            ids[2] = aaid;
            reported.countDown();
        }).start();
        assertTrue(reported.await(5, TimeUnit.SECONDS));
        return ids;
    }

    @Test
    public void reportsTheDeviceIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "oaid", "oa-1");
        Settings.Secure.putString(app.getContentResolver(), "vaid", "va-1");
        Settings.Secure.putString(app.getContentResolver(), "aaid", "aa-1");
        assertArrayEquals(new String[] {"oa-1", "va-1", "aa-1"}, search(app));
    }

    @Test
    public void reportsEmptyIdsWithoutTheService() throws Exception {
        // With no settings written, the stub's InitSdk answers device not supported, and the test
        // expects MDIDHelper still to call back, with three empty strings.
        assertArrayEquals(new String[] {"", "", ""}, search(RuntimeEnvironment.getApplication()));
    }
}
