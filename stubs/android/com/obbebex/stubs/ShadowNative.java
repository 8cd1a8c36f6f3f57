// Stand-in for the app's Qt C++ side: receives Native.resultFileList through JNI.
package com.obbebex.stubs;

import com.obbebex.moana.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

@Implements(Native.class)
public class ShadowNative extends ShadowActivity
{
    /** The last file list that C++ received, or null before any. */
    public static Object[] lastFileList = null;

    @Implementation
    protected static void resultFileList(Object[] result) {
        lastFileList = result;
    }

    @Resetter
    public static void reset() {
        lastFileList = null;
    }
}
