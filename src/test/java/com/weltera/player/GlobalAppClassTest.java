/*
 * Checks that GlobalAppClass gives the device a UUID and keeps it in the prefs file under
 * device_uuid. It also checks that OneSignal is logged in with that UUID as external id, and that
 * a UUID already stored is reused when onCreate runs again.
 */
package com.weltera.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.onesignal.OneSignal;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GlobalAppClassTest {

    @Test
    public void startStoresReusesAndLogsInUnderDeviceUuid() {
        GlobalAppClass app = (GlobalAppClass) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        assertNotNull(app.deviceUuid);
        assertEquals(app.deviceUuid, prefs.getString("device_uuid", null));
        // Idling the main looper lets queued main-thread work run before the OneSignal external id
        // is read.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(app.deviceUuid, OneSignal.getUser().getExternalId());

        prefs.edit().putString("device_uuid", "stored-uuid").commit();
        // Running onCreate again after storing a value shows the stored UUID is taken instead of a
        // newly made one.
        app.onCreate();
        assertEquals("stored-uuid", app.deviceUuid);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("stored-uuid", OneSignal.getUser().getExternalId());
    }
}
