/*
 * Drives MainActivity's HMS sign-in and update-check calls through the app's channel and checks
 * the pages it starts, the events it sends to Dart and whether an update dialog appears. The app
 * store's newest versionCode is set per test through the system property hms.store.versionCode,
 * which the @After step clears.
 */
package com.cyroro.elsb.phone;

import static com.cyroro.elsb.phone.PhoneStart.answerPages;
import static com.cyroro.elsb.phone.PhoneStart.call;
import static com.cyroro.elsb.phone.PhoneStart.dartEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HmsSignInAndUpdateTest {
    /**
     * JUnit creates a new test object for each test, so each test gets a freshly set-up activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * System properties outlive a test in the same JVM; without this, a later test would still see
     * this store version.
     */
    @After
    public void clearStore() {
        System.clearProperty("hms.store.versionCode");
    }

    @Test
    public void silentSignInFallsBackToTheSignInPage() {
        // Nobody is signed in at start, so the call starts one page, with request code 1111, which
        // answerPages answers with its own intent.
        call(activity, "silentSignInByHwId", null);

        assertEquals(List.of(1111), answerPages(activity));
        assertEquals(List.of("silentSignInByHwId=true"), dartEvents());
    }

    @Test
    public void signInPageAnswerWithoutAccountFails() {
        call(activity, "signInNewWayByHwId", null);
        // The started page is answered by hand with an empty Intent, which carries no account,
        // instead of with its own intent; answerPages then finds no page left and only runs the
        // looper.
        shadowOf(activity).receiveResult(
                shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        answerPages(activity);

        assertEquals(List.of("silentSignInByHwId=false"), dartEvents());
    }

    @Test
    public void checkUpdateShowsTheDialogOnlyForANewerVersion() {
        // Store version 1 gives no dialog and 2 gives one, so the test relies on the installed
        // versionCode being 1: only a store version greater than it reports a new version.
        System.setProperty("hms.store.versionCode", "1");
        call(activity, "checkUpdate", null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        System.setProperty("hms.store.versionCode", "2");
        call(activity, "checkUpdate", null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void hmsInitRunsTheUpdateCheck() {
        System.setProperty("hms.store.versionCode", "2");
        // hmsInit alone has to reach the update check for this dialog to appear.
        call(activity, "hmsInit", null);

        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
