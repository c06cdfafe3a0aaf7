// Stand-in for the Appnext ad SDK's install tracking, which no registry serves. It sends
// nothing: it keeps the package name of the last app that asked to be tracked.
package com.appnext.appnextsdk;

import android.content.Context;

public final class AppnextTrack {

    private static String trackedPackage;

    private AppnextTrack() {
    }

    public static void track(Context context) {
        trackedPackage = context.getPackageName();
    }
}
