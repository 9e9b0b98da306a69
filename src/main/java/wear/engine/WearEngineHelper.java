/*
 * Wraps Wear Engine's device client and peer-to-peer client behind one shared instance, which the
 * activity initialises with a Flutter MethodChannel and later releases. Every watch operation goes
 * through getConnectedDevice, so getDeviceInfo and ping fail the same way when no watch is
 * connected. Each path through ping ends in one report of true or false to Dart, because a failure
 * before sending becomes a failed task that reaches the same listeners. Reports are posted to the
 * main looper and dropped once release has cleared the channel.
 */
package wear.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.wearengine.HiWear;
import com.huawei.wearengine.device.Device;
import com.huawei.wearengine.device.DeviceClient;
import com.huawei.wearengine.p2p.P2pClient;

import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reaches the paired watch through Wear Engine: its info from the bonded devices, and messages to
 * the watch app, whose outcome goes to Dart as the channel event sendMessageToWatch.
 */
public class WearEngineHelper {
    /**
     * Built at class load and shared by every caller, so init and release on it affect all users
     * of the Wear Engine clients and channel.
     */
    private static final WearEngineHelper INSTANCE = new WearEngineHelper();

    /**
     * All three fields are null before init and after release; ping and report check for that, and
     * getConnectedDevice throws on a null deviceClient.
     */
    private MethodChannel channel;
    private DeviceClient deviceClient;
    private P2pClient p2pClient;

    public static WearEngineHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before getDeviceInfo or ping; calling it again replaces the channel and both
     * clients.
     */
    public void init(Activity activity, MethodChannel channel) {
        this.channel = channel;
        deviceClient = HiWear.getDeviceClient(activity);
        p2pClient = HiWear.getP2pClient(activity);
    }

    /** The connected watch's name and id; throws when init has not run or no watch is connected. */
    public Map<String, Object> getDeviceInfo() throws Exception {
        Device device = getConnectedDevice();
        Map<String, Object> info = new HashMap<>();
        info.put("name", device.getName());
        info.put("id", device.getUuid());
        return info;
    }

    /** Sends the message to the watch app; with no message or before init nothing is sent. */
    public void ping(String message) {
        if (message == null || p2pClient == null) {
            report(false);
            return;
        }
        Task<Void> task;
        try {
            // getConnectedDevice can throw before anything is sent; catching it here turns, for
            // example, "No watch is connected" into a failed task, so the failure listener logs it
            // and reports false.
            task = p2pClient.send(getConnectedDevice(), message.getBytes(StandardCharsets.UTF_8));
        } catch (Exception exception) {
            task = Task.forException(exception);
        }
        // A finished task fires exactly one of these two listeners, so each send gives exactly one
        // report.
        task.addOnSuccessListener(result -> report(true))
                .addOnFailureListener(exception -> {
                    Log.w("WearEngineHelper", "send failed, " + exception.getMessage());
                    report(false);
                });
    }

    /**
     * Afterwards getDeviceInfo throws IllegalStateException, and ping calls report(false), which
     * finds no channel and sends nothing to Dart.
     */
    public void release() {
        channel = null;
        deviceClient = null;
        p2pClient = null;
    }

    private Device getConnectedDevice() throws Exception {
        if (deviceClient == null) {
            throw new IllegalStateException("Wear Engine is not initialised");
        }
        // The task's outcome is read straight away: a failure rethrows its own exception, and a
        // success yields the first device in list order that reports itself connected.
        Task<List<Device>> task = deviceClient.getBondedDevices();
        if (!task.isSuccessful()) {
            throw task.getException();
        }
        for (Device device : task.getResult()) {
            if (device.isConnected()) {
                return device;
            }
        }
        throw new IllegalStateException("No watch is connected");
    }

    /** Posted on the main looper, as MainActivity.postToChannel does; dropped without a channel. */
    private void report(boolean sent) {
        // The channel is read once here, so the posted call still goes to it if release runs
        // before the main looper gets to it; Flutter channels are called on the main thread, hence
        // the Handler.
        MethodChannel current = channel;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.invokeMethod("sendMessageToWatch", sent));
        }
    }
}
