/*
 * Stand-in for Crashlytics (a crash-reporting service that can't be had here): the kit HomeActivity
 * hands to Fabric.with. It reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
