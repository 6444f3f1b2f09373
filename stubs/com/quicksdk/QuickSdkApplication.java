package com.quicksdk;

import android.app.Application;

/**
 * Stand-in for the channel SDK's Application (a sign-in/billing SDK, not rebuilt here): a plain
 * Application, so that the app's own Application runs.
 */
public class QuickSdkApplication extends Application {
}
