/*
 * Application entry class whose onCreate only runs QuickSdkApplication's own startup, adding
 * nothing else.
 */
package test.qk.plugin.solarEngine;

import com.quicksdk.QuickSdkApplication;

public class MyApplication extends QuickSdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
