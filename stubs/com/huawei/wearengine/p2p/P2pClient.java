// Stand-in for Wear Engine's P2P client: a message to the watch app is logged under the tag
// "Watch" as the watch got it, and the send succeeds only while that watch is connected.
package com.huawei.wearengine.p2p;

import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.wearengine.device.Device;

import java.nio.charset.StandardCharsets;

public class P2pClient {
    /**
     * Takes raw bytes and no send callback, unlike Wear Engine's send, which takes a Message and a
     * SendCallback.
     */
    public Task<Void> send(Device device, byte[] message) {
        if (!device.isConnected()) {
            return Task.forException(new IllegalStateException(device.getName() + " is not connected"));
        }
        Log.i("Watch", device.getName() + " got: " + new String(message, StandardCharsets.UTF_8));
        return Task.forResult(null);
    }
}
