/*
 * Stand-in for the Fabric SDK (a crash-reporting service that can't be had here). with() starts
 * nothing and sends nothing anywhere; it lets the app start as it would.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
