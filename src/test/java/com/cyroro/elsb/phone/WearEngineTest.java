/*
 * Checks the watch path from Dart through MainActivity to WearEngineHelper. With a watch named by
 * the system property wear.watch, getConnectedDevice answers with its info, and sendMessageToWatch
 * delivers the message and reports true. Without a watch, device info is an error, and without a
 * message the report is false. After the activity is destroyed, device info is an error again.
 */
package com.cyroro.elsb.phone;

import static com.cyroro.elsb.phone.PhoneStart.answerPages;
import static com.cyroro.elsb.phone.PhoneStart.call;
import static com.cyroro.elsb.phone.PhoneStart.dartEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WearEngineTest {
    /**
     * The controller is kept so that a test can destroy the activity partway through.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    @After
    public void unpairWatch() {
        // The paired watch is held in a system property, which would otherwise carry into later
        // tests.
        System.clearProperty("wear.watch");
    }

    @Test
    public void pairedWatchGetsTheMessageUntilTheActivityIsDestroyed() {
        System.setProperty("wear.watch", "Test Watch");
        call(activity, "initWearEngine", null);

        String device = call(activity, "getConnectedDevice", null);
        // The answer is passed as the assertion message, so a failure shows what came back.
        assertTrue(device, device.startsWith("success {") && device.contains("name=Test Watch"));
        call(activity, "sendMessageToWatch", Map.of("message", "hello"));
        // WearEngineHelper posts its true report to the main looper, so idling the looper is what
        // lets the event reach Dart.
        answerPages(activity);
        assertEquals("Test Watch got: hello", ShadowLog.getLogsForTag("Watch").get(0).msg);
        assertEquals(List.of("sendMessageToWatch=true"), dartEvents());

        controller.destroy();
        // Destroying the activity is expected to release Wear Engine, so the device lookup fails
        // again.
        assertTrue(call(activity, "getConnectedDevice", null).startsWith("error getConnectedDeviceError"));
    }

    @Test
    public void withoutAWatchOrAMessageNothingIsSent() {
        call(activity, "initWearEngine", null);

        assertTrue(call(activity, "getConnectedDevice", null).startsWith("error getConnectedDeviceError"));
        // No arguments means no message, so ping reports false without sending anything and the
        // watch logs nothing.
        call(activity, "sendMessageToWatch", null);
        answerPages(activity);
        assertEquals(List.of("sendMessageToWatch=false"), dartEvents());
        assertTrue(ShadowLog.getLogsForTag("Watch").isEmpty());
    }
}
