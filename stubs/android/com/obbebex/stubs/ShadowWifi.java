// Stand-in for Android's Wi-Fi service, beside Robolectric's: it adds disconnect(), which
// succeeds while Wi-Fi is on, and, as Android 9 and earlier do, gives no saved networks (null)
// while Wi-Fi is off.
package com.obbebex.stubs;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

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

    @Implementation
    protected List<WifiConfiguration> getConfiguredNetworks() {
        return isWifiEnabled() ? super.getConfiguredNetworks() : null;
    }
}
