/*
 * Static helpers that read device state (battery, storage, memory, cores, Wi-Fi, location) and
 * change the Wi-Fi connection, each using the Context its caller passes. The only shared state is
 * wifiCallback, which keeps the latest network request so the next WifiConnect can release it. The
 * Wi-Fi list and connect methods parse the major version from Build.VERSION.RELEASE. Above 9 they
 * use scan results, the system Wi-Fi panel or a ConnectivityManager request. At 9 or below they
 * work through stored WifiConfiguration entries.
 */
package com.obbebex.moana;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.qtproject.qt5.android.bindings.QtActivity;

public class DeviceInfo extends QtActivity
{
    public DeviceInfo() {}

    /**
     * Callback of the most recent network request made by WifiConnect above major version 9; null
     * until the first such request.
     */
    private static ConnectivityManager.NetworkCallback wifiCallback = null;

    static public float batteryLevel(Context context) {
        // Registering a null receiver returns the current sticky battery broadcast without
        // subscribing to later updates.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With no broadcast returned, both level and scale fall back to -1.
        int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
        // Level over scale as a percentage: level 45 with scale 50 gives 90.0.
        return (level / (float)scale) * 100.0f;
    }

    static public long totalDiskSpace() {
        // Measures the filesystem that holds the app data directory.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();
        long totalBlocks = statFs.getBlockCountLong();
        // Bytes divided by 1048576 give whole mebibytes, truncated: 1500000000 bytes gives 1430.
        return (totalBlocks * blockSize) / 1048576L;
    }

    static public long freeDiskSpace() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();
        // Counts only the blocks available to applications, which can be fewer than all free
        // blocks.
        long availableBlocks = statFs.getAvailableBlocksLong();
        return (availableBlocks * blockSize) / 1048576L;
    }

    static public long totalMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes; the same division as the disk methods gives truncated mebibytes.
        return memoryInfo.totalMem / 1048576L;
    }

    static public int totalNumberOfCores() {
        // Processors available to the JVM right now, which can change while the app runs.
        return Runtime.getRuntime().availableProcessors();
    }

    static public long freeMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is the memory the system reports as available, in bytes, converted to truncated
        // mebibytes.
        return memoryInfo.availMem / 1048576L;
    }

    static public String ssid(Context context) {
        String release =  Build.VERSION.RELEASE;
        Log.d("DeviceInfo", "getAvailiblessid :" + release);
        int osIndex = release.indexOf('.');
        if (osIndex != -1) {
            release.substring(0, osIndex);
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // The current association as WifiManager reports it, whether or not it has finished.
        WifiInfo info = wifiManager.getConnectionInfo();
        Log.e("DeviceInfo", "ssid " + info.getSSID());

        // Any supplicant state other than COMPLETED returns an empty string. Otherwise the SSID is
        // returned as WifiInfo gives it, which may be wrapped in double quotes.
        if (info.getSupplicantState() != SupplicantState.COMPLETED) {
            return "";
        }
        return info.getSSID();
    }


    static public int signalLevel(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Maps the current RSSI onto 5 levels, from 0 (weakest) to 4 (strongest).
        return WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }

    /**
     * Returns latitude then longitude as strings formatted with %f, six decimals in the default
     * locale. With both providers off it returns two zero strings.
     */
    static public String[] deviceLocation(Context context) {
        List<String> locationData = new ArrayList<>();
        double latitude, longitude;
        LocationManager locationManager = (LocationManager)context.getSystemService(LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if(!isGPSEnabled && !isNetworkLocationEnabled){
            locationData.add(String.format("%f", 0.0));
            locationData.add(String.format("%f", 0.0));
            return locationData.toArray(new String[locationData.size()]);
        }

        if (isNetworkLocationEnabled)
        {
            // Reads only the cached network fix and requests no new one, so a null last location
            // yields zeros.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                locationData.add(String.format("%f", latitude));
                locationData.add(String.format("%f", longitude));
            }else{
                locationData.add(String.format("%f", 0.0));
                locationData.add(String.format("%f", 0.0));
            }
        }

        return locationData.toArray(new String[locationData.size()]);

    }

    /**
     * Returns the SSIDs the device can offer for connection. Above major version 9 they come from
     * scan results, otherwise from the stored configurations.
     */
    public static String[] getAvailiblessid(Context context) {
        String release = Build.VERSION.RELEASE;
        Log.d("WifiAutoConnect", "getAvailiblessid :"+release);
        List<String> connectedLists = new ArrayList<>();
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        int osVersion = 9;
        int osIndex = release.indexOf('.');
        // Major version from RELEASE: "11.0" gives 11 and "9" gives 9. A non-numeric major throws
        // NumberFormatException.
        int v = Integer.parseInt( osIndex != -1 ? release.substring(0, osIndex) : release );
        if(v > osVersion ){
            // 스캔
            wifiManager.startScan();
            // 스캔 결과
            List<ScanResult> results = wifiManager.getScanResults();
            // getScanResults returns the last completed scan, not necessarily the one startScan
            // just asked for. Empty SSIDs are skipped and each name is kept once, in first-seen
            // order.
            for(int i = 0; i < results.size(); i++) {
                ScanResult result = results.get(i);
                if (!result.SSID.equals("") && !connectedLists.contains(results.get(i).SSID)){
                    connectedLists.add(results.get(i).SSID);
                }
            }
        }else{
            // Stored SSIDs are added as stored, usually in quotes, with no duplicate check.
            List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
            if (wifiList == null) // null while Wi-Fi is off
                wifiList = new ArrayList<>();
            for (int i = 0; i < wifiList.size(); i++)
                connectedLists.add(wifiList.get(i).SSID);
        }

        return connectedLists.toArray(new String[connectedLists.size()]);
    }

    /**
     * Returns true when it hands off to the settings panel or finds a stored network with the
     * given name, and false when none matches.
     */
    public static boolean autoWifiConnect(Context context, String connectSSID) {
        String release =  Build.VERSION.RELEASE;
        int osVersion = 9;
        int osIndex = release.indexOf('.');
        int v = Integer.parseInt( osIndex != -1 ? release.substring(0, osIndex) : release );
        // Above major version 9 it only opens the system Wi-Fi panel and returns true without
        // connecting.
        if(v > osVersion ){
            context.startActivity(new Intent(Settings.Panel.ACTION_WIFI));
            return true;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        wifiManager.saveConfiguration();

        List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
        if (wifiList == null) // null while Wi-Fi is still off
            wifiList = new ArrayList<>();
        for (WifiConfiguration wifiConfig : wifiList) {
            // Stored SSIDs carry quotes, so those are stripped before comparing with the plain
            // name. The match is case-sensitive, and the first match ends the loop.
            if (wifiConfig.SSID == null || !wifiConfig.SSID.replace("\"", "").equals(connectSSID))
                continue;

            // enableNetwork runs only if disconnect succeeded, and reconnect only if both did. The
            // method still returns true for the match whatever those results were.
            boolean result = wifiManager.disconnect();
            if(result)
                result = wifiManager.enableNetwork(wifiConfig.networkId, true);
            if(result)
                wifiManager.reconnect();

            return true;
        }
        return false;
    }

    /**
     * Above major version 9 it asks the system for a WPA2 network by SSID without requiring
     * internet capability. It returns true at once; the connection arrives later, and the whole
     * process is then bound to it; a later call releases the earlier request. Otherwise it tries
     * a stored configuration first and adds a new one only when none matches.
     */
    public static boolean WifiConnect(Context context, String connectSSID, String password) {

        String release =  Build.VERSION.RELEASE;
        Log.d("WifiAutoConnect", "osVersion:"+release);
        Log.d("WifiAutoConnect", "ssid:"+connectSSID);
        int osVersion = 9;
        int osIndex = release.indexOf('.');
        int v = Integer.parseInt( osIndex != -1 ? release.substring(0, osIndex) : release );
        if(v >  osVersion ){

            WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
            builder.setSsid(connectSSID);
            builder.setWpa2Passphrase(password);

            WifiNetworkSpecifier wifiNetworkSpecifier = builder.build();
            final NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
            requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // Without the internet capability, a local network that has no internet access can
            // still satisfy the request.
            requestBuilder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            requestBuilder.setNetworkSpecifier(wifiNetworkSpecifier);

            NetworkRequest networkRequest = requestBuilder.build();
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback(){
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Route the process's traffic through the requested network
                    cm.bindProcessToNetwork(network);
                }
            };
            // Only the latest request is kept: the previous one is released.
            if (wifiCallback != null)
                cm.unregisterNetworkCallback(wifiCallback);
            wifiCallback = networkCallback;
            // The request stays registered until the next call unregisters it.
            cm.requestNetwork(networkRequest, networkCallback);
            return true;
        }else{

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
            wifiManager.saveConfiguration();
            List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
            if (wifiList == null) // null while Wi-Fi is still off
                wifiList = new ArrayList<>();
            for (WifiConfiguration wifiConfig : wifiList) {
                // Quotes are stripped as in autoWifiConnect, so "Home" matches a stored
                // "\"Home\"".
                if (wifiConfig.SSID == null || !wifiConfig.SSID.replace("\"", "").equals(connectSSID))
                    continue;

                boolean result = wifiManager.disconnect();
                if(result){
                    // The new password, quoted, is saved to the stored configuration before
                    // enabling; the method returns the result of reconnect, or false if an earlier
                    // step failed.
                    wifiConfig.preSharedKey = "\"".concat(password).concat("\"");
                    wifiManager.updateNetwork(wifiConfig);
                    result = wifiManager.enableNetwork(wifiConfig.networkId, true);
                }
                if(result)
                    return wifiManager.reconnect();
                return result;
            }

            // No stored entry matched, so a WPA or WPA2 pre-shared-key configuration is built,
            // with the SSID and key wrapped in quotes.
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            wifiConfiguration.SSID = "\"".concat(connectSSID).concat("\"");
            wifiConfiguration.preSharedKey = "\"".concat(password).concat("\"");
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfiguration.priority = 0;

            // addNetwork returns -1 when the framework rejects the configuration.
            int newNetworkId = wifiManager.addNetwork(wifiConfiguration);
            if (newNetworkId == -1)
                return false;

            boolean result = wifiManager.disconnect();
            if(result)
                result = wifiManager.enableNetwork(newNetworkId, true);
            if(result)
                return wifiManager.reconnect();
        }
        // Reached when disconnecting or enabling the new network fails.
        return false;
    }

    /**
     * Hands the parsed URL to whichever activity handles ACTION_VIEW. It returns true whenever
     * startActivity does not throw; with no handler, startActivity throws
     * ActivityNotFoundException.
     */
    public static boolean openURL(Context context, String urlData) {
        Uri urlInfo = Uri.parse( urlData );
        context.startActivity(new Intent(Intent.ACTION_VIEW, urlInfo));
        return true;
    }

}
