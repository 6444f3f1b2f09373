/*
 * Checks the start path end to end. MyApplication must be the manifest's application class and
 * SplashActivity its launcher. The stub splash must paint white, and after exactly
 * QuickSdkSplashActivity.SPLASH_MILLIS of virtual time the splash must start PrivacyActivity and
 * finish. On a fresh install with no stored consent, PrivacyActivity must then show its dialog.
 */
package test.qk.plugin.solarEngine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.privotix.unityplugin.PrivacyActivity;
import com.quicksdk.QuickSdkSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Starts the app as Android does and runs it through the splash to the privacy dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchRunsSplashThenPrivacyGate() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric instantiates the application class named in the manifest, so this checks
        // that declaration rather than anything the test creates.
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The stub splash sets a single View as content, coloured by getBackgroundColor(), so
        // SplashActivity must return Color.WHITE there.
        assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

        // Advancing the clock by exactly SPLASH_MILLIS is enough to fire the stub's postDelayed
        // call to onSplashStop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QuickSdkSplashActivity.SPLASH_MILLIS));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The very intent the splash sent is passed on, so PrivacyActivity starts with whatever
        // extras the splash added.
        Robolectric.buildActivity(PrivacyActivity.class, next).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
