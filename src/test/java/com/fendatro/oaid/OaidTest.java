/*
 * Checks OaidUtilsTest against the DeviceIdentifier library, with the oaid value supplied through
 * the secure setting named oaid. getOaid collects the callback's answers in a list. Each assertion
 * therefore also checks that exactly one answer arrives before the call returns.
 */
package com.fendatro.oaid;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OaidTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> getOaid() {
        List<String> answers = new ArrayList<>();
        OaidUtilsTest.getInstance().getOaid(app, answers::add);
        return answers;
    }

    @Test
    public void initOaidThenGetOaidAtOnce() {
        Settings.Secure.putString(app.getContentResolver(), "oaid", "oa-1");
        OaidUtilsTest.getInstance().initOaid(app);
        // initOaid is expected to load the value into DeviceIdentifier at once.
        assertEquals("oa-1", DeviceIdentifier.getOAID(app));
        Settings.Secure.putString(app.getContentResolver(), "oaid", "changed");
        // The changed setting is ignored: getOaid answers with the value loaded earlier.
        assertEquals(List.of("oa-1"), getOaid());
    }

    @Test
    public void getOaidAsksTheDeviceElseGivesEmpty() {
        // Clears the library's static oaid so that a value kept from another test can't answer.
        ReflectionHelpers.setStaticField(DeviceIdentifier.class, "oaid", "");
        assertEquals(List.of(""), getOaid());
        Settings.Secure.putString(app.getContentResolver(), "oaid", "oa-2");
        assertEquals(List.of("oa-2"), getOaid());
    }
}
