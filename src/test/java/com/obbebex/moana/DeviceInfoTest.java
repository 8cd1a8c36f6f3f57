package com.obbebex.moana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest
{
    private Native activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(Native.class).setup().get();
    }

    @Test
    public void batteryLevelInPercent() {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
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
}
