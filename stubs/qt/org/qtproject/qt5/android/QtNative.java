// Stand-in for Qt's Android bindings (Qt 5): only the members that the app calls.
package org.qtproject.qt5.android;

import android.app.Activity;

public class QtNative
{
    private static Activity m_activity = null;

    /** The activity that Qt runs in, set once it is created. */
    public static Activity activity() {
        return m_activity;
    }

    public static void setActivity(Activity activity) {
        m_activity = activity;
    }
}
