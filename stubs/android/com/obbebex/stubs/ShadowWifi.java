// Stand-in for Android's Wi-Fi service, beside Robolectric's: it adds disconnect(), which
// succeeds while Wi-Fi is on.
package com.obbebex.stubs;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowWifi extends ShadowWifiManager
{
    @Implementation
    protected boolean disconnect() {
        return isWifiEnabled();
    }
}
