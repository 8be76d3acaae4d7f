// Stands in for Crashlytics, Fabric's crash reporting kit. Reports go to Fabric's servers, which
// cannot be reached here, so it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
