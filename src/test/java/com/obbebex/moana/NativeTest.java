package com.obbebex.moana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class NativeTest
{
    private ShadowLocationManager location(boolean gps) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager shadow = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return shadow;
    }

    @Test
    public void launchFollowsLocationWhileResumed() {
        ShadowLocationManager shadow = location(true);
        ActivityController<Native> controller = Robolectric.buildActivity(Native.class).setup();
        assertSame(controller.get(), QtNative.activity());
        assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(0, shadow.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        controller.pause();
        assertEquals(0, shadow.getLocationUpdateListeners().size());
    }

    @Test
    public void withoutGpsFollowsNetwork() {
        ShadowLocationManager shadow = location(false);
        Robolectric.buildActivity(Native.class).setup();
        assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertEquals(0, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }
}
