// Stand-in for Flutter's DartExecutor: it plays the Dart side of the method channels, with no
// codec. Each call that Java invokes on a channel is logged under the tag "Dart" as
// "method=arguments"; sendFromDart hands a call from Dart to the handler set on a channel.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    public static final String TAG = "Dart";

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        // Only logged, where Flutter would encode the call and deliver it to the Dart handler on
        // that channel.
        Log.i(TAG, call.method + "=" + call.arguments);
    }

    /** A call from Dart; with no handler on the channel, Flutter answers notImplemented. */
    public void sendFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
