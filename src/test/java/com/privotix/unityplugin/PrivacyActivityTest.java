/*
 * Robolectric tests of PrivacyActivity as the consent gate. Each test shows the stub Sdk privacy
 * dialog, or skips it when consent was already stored. It then checks the "AGREE_PRIVACY"
 * preference, the collection switch that the JCollectionAuth stub writes to preferences, and
 * whether MobaGameMainActivityWithExtractor was started. Robolectric gives every test a fresh
 * application, so preferences and dialogs do not leak between tests.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.jiguang.api.utils.JCollectionAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /**
     * The field is initialised per test instance, which JUnit creates anew for each test after
     * Robolectric has set up that test's application.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private SharedPreferences consent() {
        return app.getSharedPreferences("AGREE_PRIVACY", Context.MODE_PRIVATE);
    }

    private SharedPreferences collection() {
        // These are the preferences the JCollectionAuth stub's setAuth writes, so the tests can
        // observe its value directly.
        return app.getSharedPreferences(JCollectionAuth.PREFS, Context.MODE_PRIVATE);
    }

    /**
     * setup() runs create, start and resume, during which the activity must show the dialog that
     * getLatestDialog returns. idle() then runs whatever the click posted to the main looper
     * before the assertions look.
     */
    private PrivacyActivity pressOnDialog(int button) {
        PrivacyActivity gate = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return gate;
    }

    private static void assertStartedGame(PrivacyActivity gate) {
        // getNextStartedActivity returns null when nothing was started, which makes the next line
        // throw and fail the test.
        Intent started = shadowOf(gate).getNextStartedActivity();
        assertEquals(MobaGameMainActivityWithExtractor.class.getName(), started.getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void agreeStoresConsentEnablesCollectionAndStartsGame() {
        PrivacyActivity gate = pressOnDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(consent().getBoolean("AGREE_PRIVACY", false));
        assertTrue(collection().getBoolean(JCollectionAuth.KEY_AUTH, false));
        assertStartedGame(gate);
    }

    @Test
    public void declineFinishesWithoutGameOrConsent() {
        PrivacyActivity gate = pressOnDialog(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertTrue(gate.isFinishing());
        // contains() is used rather than getBoolean(), so a decline that wrote false would also
        // fail this test.
        assertFalse(consent().contains("AGREE_PRIVACY"));
        assertFalse(collection().contains(JCollectionAuth.KEY_AUTH));
    }

    @Test
    public void agreedBeforeSkipsDialogAndStartsGame() {
        // commit() writes synchronously, so the stored consent exists before the activity is
        // built.
        consent().edit().putBoolean("AGREE_PRIVACY", true).commit();
        PrivacyActivity gate = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // A consent given earlier must still switch collection on at every start, not only when
        // the dialog is answered.
        assertTrue(collection().getBoolean(JCollectionAuth.KEY_AUTH, false));
        assertStartedGame(gate);
    }
}
