// Example: plays Qt's C++ side. Robolectric launches the manifest's activity, then the Java side
// is called as the C++ code calls it through JNI, and each answer is printed.
package com.obbebex.moana;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Example
{
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Native activity = Robolectric.buildActivity(Native.class).setup().get();
        System.out.println("batteryLevel: " + DeviceInfo.batteryLevel(activity));
        System.out.println("totalDiskSpace: " + DeviceInfo.totalDiskSpace());
        System.out.println("freeDiskSpace: " + DeviceInfo.freeDiskSpace());
        System.out.println("totalMemory: " + DeviceInfo.totalMemory(activity));
        System.out.println("freeMemory: " + DeviceInfo.freeMemory(activity));
        System.out.println("totalNumberOfCores: " + DeviceInfo.totalNumberOfCores());
    }
}
