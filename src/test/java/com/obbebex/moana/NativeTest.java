/*
 * Tests Native, the Qt activity: on launch it becomes Qt's current activity and follows location
 * updates while resumed, GPS first, then network. The tests also cover sendFiles, which copies
 * files into the cache and either shares them through FileProvider or also exports them to
 * Documents/ExportFiles, and the jump to Wi-Fi settings.
 */
package com.obbebex.moana;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Sets the providers on the application's LocationManager, the one the activity is expected to
     * use. Network is always on and only GPS varies.
     */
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
        // The QtActivity stub records the activity in QtNative from onCreate.
        assertSame(controller.get(), QtNative.activity());
        // With GPS on only GPS is followed; network gets no listener.
        assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(0, shadow.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        controller.pause();
        // Pausing is expected to remove every listener, from both providers.
        assertEquals(0, shadow.getLocationUpdateListeners().size());
    }

    @Test
    public void withoutGpsFollowsNetwork() {
        ShadowLocationManager shadow = location(false);
        Robolectric.buildActivity(Native.class).setup();
        assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertEquals(0, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    /**
     * Writes two source files whose names and contents start with exportOnly. Because of this
     * prefix, the two calls in one test neither collide in the temporary folder nor get each
     * other's contents. It then checks that sendFiles copied each one to its destination.
     */
    private void sendTwoFiles(Native activity, boolean exportOnly) throws Exception {
        String[] sources = new String[2];
        String[] dests = new String[2];
        for (int i = 0; i < 2; i++) {
            sources[i] = temp.newFile(exportOnly + "src" + i).getPath();
            Files.write(new File(sources[i]).toPath(), (exportOnly + " file " + i).getBytes());
            // Destinations sit in the cache folder, which the FileProvider's "cache" root maps to
            // content URIs.
            dests[i] = new File(activity.getCacheDir(), "send" + i + ".txt").getPath();
        }
        activity.sendFiles(activity, sources, dests, exportOnly);
        for (int i = 0; i < 2; i++)
            assertArrayEquals((exportOnly + " file " + i).getBytes(), Files.readAllBytes(new File(dests[i]).toPath()));
    }

    // One test: FileProvider keeps its roots across Robolectric's per-test data folders.
    @Test
    public void sendFilesSharesOrExports() throws Exception {
        Native activity = Robolectric.buildActivity(Native.class).setup().get();
        sendTwoFiles(activity, false);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND_MULTIPLE intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        // Each URI is the provider's authority, the "cache" root and the file name.
        assertEquals(Uri.parse("content://com.obbebex.moana.fileprovider/cache/send0.txt"), uris.get(0));
        assertEquals(Uri.parse("content://com.obbebex.moana.fileprovider/cache/send1.txt"), uris.get(1));

        // Export only: also copied into Documents/ExportFiles, and no chooser.
        sendTwoFiles(activity, true);
        File export = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "ExportFiles");
        assertArrayEquals("true file 1".getBytes(), Files.readAllBytes(new File(export, "send1.txt").toPath()));
        assertTrue(new File(export, "send0.txt").exists());
        // In export-only mode the files are copied to ExportFiles and no chooser is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moveToWifiSetting() {
        Native activity = Robolectric.buildActivity(Native.class).setup().get();
        activity.moveToWifiSetting();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
