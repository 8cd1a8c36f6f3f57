// Example: plays Qt's C++ side. Robolectric launches the manifest's activity, then the Java side
// is called as the C++ code calls it through JNI, and each answer is printed. Given a folder, it
// also picks that folder as the backup folder.
package com.obbebex.moana;

import com.obbebex.stubs.LocalDocuments;
import com.obbebex.stubs.ShadowNative;

import java.io.File;
import java.util.Arrays;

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
        if (args.length > 0)
            System.setProperty("moana.folder", args[0]);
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

        String folder = System.getProperty("moana.folder");
        if (null == folder)
            return;
        activity.getDocumentTree(activity, true);
        LocalDocuments.answerPick(activity, new File(folder));
        System.out.println("resultFileList: " + Arrays.toString(ShadowNative.lastFileList));
        if (ShadowNative.lastFileList.length > 0)
            System.out.println("copyBackupFileTreeToCache: "
                    + activity.copyBackupFileTreeToCache((String) ShadowNative.lastFileList[0], true));
    }
}
