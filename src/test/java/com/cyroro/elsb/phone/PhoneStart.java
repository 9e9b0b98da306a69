/*
 * Plays the Dart side of the app under Robolectric. call sends one method call on the app's
 * channel and returns the reply as text; answerPages answers every page the activity started for a
 * result; dartEvents reads what the activity sent to Dart from the log tag Dart. The other tests
 * use these three helpers on their own activity. Run on its own, start replays the calls listed in
 * -Dcalls against one activity, answers pages after each call, then destroys the activity.
 */
package com.cyroro.elsb.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs MainActivity as Android would and plays Dart, sending each call named in
 * -Dcalls (comma separated; name=value passes {"message": value}) on the app's channel.
 * Run as: mvn -q test -Dtest=PhoneStart -Dcalls=hmsInit,checkIsBuy
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
    /**
     * A call reaches the activity's handler only when this name matches the one the activity
     * registers.
     */
    static final String CHANNEL = "com.cyroro.elsb.phone/channel";

    @Test
    public void start() {
        // Prints the app's logs to standard output while the calls run.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // An unset property gives one empty name, which is skipped, as are empty parts such as the
        // middle of "a,,b".
        for (String call : System.getProperty("calls", "").split(",")) {
            if (call.isEmpty()) {
                continue;
            }
            // The limit of 2 keeps any further = inside the value: "m=a=b" sends {"message":
            // "a=b"}.
            String[] nameAndValue = call.split("=", 2);
            Object arguments = nameAndValue.length > 1 ? Map.of("message", nameAndValue[1]) : null;
            System.out.println(nameAndValue[0] + " answered: " + call(controller.get(), nameAndValue[0], arguments));
            // Pages a call starts are answered before the next call, so a later call sees their
            // results.
            answerPages(controller.get());
        }
        // Destroying runs the activity's teardown, so the run ends as it would in the app.
        controller.destroy();
    }

    /** Sends a call from Dart on the app's channel and gives the answer. */
    static String call(MainActivity activity, String method, Object arguments) {
        // The array lets the anonymous Result store the reply; "no answer" remains if no reply
        // method ran before sendFromDart returned.
        String[] answer = {"no answer"};
        activity.getFlutterEngine().getDartExecutor().sendFromDart(CHANNEL, new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer[0] = "success " + result;
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answer[0] = "error " + errorCode + " " + errorMessage;
                    }

                    @Override
                    public void notImplemented() {
                        answer[0] = "not implemented";
                    }
                });
        return answer[0];
    }

    /**
     * Runs the main looper and answers each page that the app started for a result with
     * RESULT_OK and the page's own intent; gives the pages' request codes.
     */
    static List<Integer> answerPages(MainActivity activity) {
        List<Integer> requestCodes = new ArrayList<>();
        ShadowActivity shadowActivity = shadowOf(activity);
        // Idling first runs work the activity has posted, such as reports to Dart, and lets it
        // start its pages.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult page;
        // Answering a page can start another one, so the loop repeats until none is left; in
        // PurchaseTest, buyGoods gives 3003 and then 1008.
        while ((page = shadowActivity.getNextStartedActivityForResult()) != null) {
            requestCodes.add(page.requestCode);
            // The page's own intent comes back as the result data, so the extras the page was
            // started with are what the activity reads, for example RETURN_CODE 60000 on the
            // checkout page's intent.
            shadowActivity.receiveResult(page.intent, Activity.RESULT_OK, page.intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return requestCodes;
    }

    /** The events that reached Dart so far, as "method=arguments". */
    static List<String> dartEvents() {
        List<String> events = new ArrayList<>();
        // Each entry is the message of one log line under the tag Dart; tests compare the whole
        // list, so it must hold only the current test's logs.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dart")) {
            events.add(item.msg);
        }
        return events;
    }
}
