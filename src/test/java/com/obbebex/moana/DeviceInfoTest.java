/*
 * Tests DeviceInfo, the static calls that answer the C++ side with device facts and Wi-Fi actions.
 * Each test sets Robolectric's service shadows, calls DeviceInfo with the launched activity and
 * checks the unit and rounding of the answer. The Wi-Fi tests set ShadowBuild's release to "9" or
 * "9.0" to take the path for saved networks; without it they take the other path, the Wi-Fi panel
 * or a network callback. ShadowWifi makes saved networks null while Wi-Fi is off.
 */
package com.obbebex.moana;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.BatteryManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest
{
    private Native activity;
    private WifiManager wifi;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(Native.class).setup().get();
        wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void batteryLevelInPercent() {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The level is level over scale as a percent: 45 / 50 * 100 = 90.
        assertEquals(90.0f, DeviceInfo.batteryLevel(activity), 0.001f);
    }

    @Test
    public void diskSpaceInMiB() {
        // ShadowStatFs blocks are 4096 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2097152, 1000, 512);
        assertEquals(8192, DeviceInfo.totalDiskSpace());
        assertEquals(2, DeviceInfo.freeDiskSpace());
    }

    @Test
    public void memoryInMiB() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3 MiB plus 5 bytes is expected to give 3, and availMem, one byte short of 1 MiB, to give
        // 0, so the MiB values round down.
        info.totalMem = 3L * 1048576 + 5;
        info.availMem = 1048575;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(3, DeviceInfo.totalMemory(activity));
        assertEquals(0, DeviceInfo.freeMemory(activity));
    }

    @Test
    public void numberOfCores() {
        assertEquals(Runtime.getRuntime().availableProcessors(), DeviceInfo.totalNumberOfCores());
    }

    @Test
    public void openURL() {
        assertTrue(DeviceInfo.openURL(activity, "https://example.com/help"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/help"), view.getData());
    }

    @Test
    public void ssidAndSignalLevel() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setRssi(-70);
        shadowOf(info).setSupplicantState(SupplicantState.ASSOCIATED);
        shadowOf(wifi).setConnectionInfo(info);
        // While the supplicant is only associated the SSID is expected to be empty. Once it is
        // COMPLETED it comes back in quotes, as "\"Home\"".
        assertEquals("", DeviceInfo.ssid(activity));
        // Robolectric's level is a set share of the top level, not worked out from the RSSI.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        assertEquals(2, DeviceInfo.signalLevel(activity));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        assertEquals("\"Home\"", DeviceInfo.ssid(activity));
    }

    @Test
    public void deviceLocation() {
        ShadowLocationManager shadow = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off no location is found, and each coordinate is a string with six
        // decimals.
        assertArrayEquals(new String[] { "0.000000", "0.000000" }, DeviceInfo.deviceLocation(activity));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(37.5665);
        location.setLongitude(126.978);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // Coordinates print with six decimals, so 37.5665 gives "37.566500".
        assertArrayEquals(new String[] { "37.566500", "126.978000" }, DeviceInfo.deviceLocation(activity));
    }

    /**
     * Adds a saved network with the given SSID as it stands (callers pass it quoted) and returns
     * the id that WifiManager gives it.
     */
    private int save(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        return wifi.addNetwork(config);
    }

    @Test
    public void availableSsids() {
        // The scan has "Home" twice and one empty SSID. The expected list keeps each name once, in
        // first-seen order, and drops the empty one.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "b1", "", -50, 2412),
                ShadowScanResult.newInstance("", "b2", "", -50, 2412), ShadowScanResult.newInstance("Home", "b3", "", -60, 5180),
                ShadowScanResult.newInstance("Cafe", "b4", "", -60, 2412)));
        assertArrayEquals(new String[] { "Home", "Cafe" }, DeviceInfo.getAvailiblessid(activity));
        save("\"Office\"");
        save("\"Office\"");
        // With release "9" the saved networks are listed instead of the scan, duplicates and
        // quotes kept.
        ShadowBuild.setVersionRelease("9");
        assertArrayEquals(new String[] { "\"Office\"", "\"Office\"" }, DeviceInfo.getAvailiblessid(activity));
        wifi.setWifiEnabled(false);
        // With Wi-Fi off ShadowWifi gives null saved networks, and the list is expected to be
        // empty, not null.
        assertArrayEquals(new String[0], DeviceInfo.getAvailiblessid(activity));
    }

    @Test
    public void autoWifiConnect() {
        // Under the default release the call opens the Wi-Fi panel and returns true.
        assertTrue(DeviceInfo.autoWifiConnect(activity, "Home"));
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(activity).getNextStartedActivity().getAction());
        int id = save("\"Home\"");
        // "9.0" is expected to be taken as release 9, like "9".
        ShadowBuild.setVersionRelease("9.0");
        // "Cafe" has no saved network, so there is nothing to enable and the call returns false.
        assertFalse(DeviceInfo.autoWifiConnect(activity, "Cafe"));
        assertTrue(DeviceInfo.autoWifiConnect(activity, "Home"));
        assertTrue(shadowOf(wifi).isNetworkEnabled(id));
    }

    @Test
    public void wifiConnect() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Under the default release the call registers a network callback. Once the network is
        // available the process is expected to be bound to it.
        assertTrue(DeviceInfo.WifiConnect(activity, "Home", "secret123"));
        Network network = ShadowNetwork.newInstance(7);
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(network);
        assertSame(network, cm.getBoundNetworkForProcess());

        ShadowBuild.setVersionRelease("9");
        int id = save("\"Home\"");
        assertTrue(DeviceInfo.WifiConnect(activity, "Home", "secret123"));
        assertTrue(shadowOf(wifi).isNetworkEnabled(id));
        // A network that is not saved is added with its SSID and key in quotes and enabled. It is
        // at index 1 because "Home" was saved first.
        assertTrue(DeviceInfo.WifiConnect(activity, "Cafe", "secret123"));
        WifiConfiguration added = wifi.getConfiguredNetworks().get(1);
        assertEquals("\"Cafe\"", added.SSID);
        assertEquals("\"secret123\"", added.preSharedKey);
        assertTrue(shadowOf(wifi).isNetworkEnabled(added.networkId));
    }
}
