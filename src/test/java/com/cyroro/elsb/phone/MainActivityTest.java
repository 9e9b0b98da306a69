/*
 * Checks that a freshly set-up MainActivity has created its channel, runs under the package
 * com.cyroro.elsb.phone, and answers a method it does not handle with notImplemented.
 */
package com.cyroro.elsb.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithItsChannelAndAnswersUnknownCallsNotImplemented() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.channel);
        assertEquals("com.cyroro.elsb.phone", activity.getPackageName());
        assertEquals("not implemented", PhoneStart.call(activity, "noSuchMethod", null));
    }
}
