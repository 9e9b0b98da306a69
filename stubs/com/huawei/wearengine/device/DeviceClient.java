// Stand-in for Wear Engine's device client. The paired watch is named by the system property
// wear.watch; unset, no watch is paired.
package com.huawei.wearengine.device;

import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class DeviceClient {
    public static final String WATCH = "wear.watch";

    public Task<List<Device>> getBondedDevices() {
        List<Device> devices = new ArrayList<>();
        String watch = System.getProperty(WATCH);
        // At most one device here, where Wear Engine lists every paired device.
        if (watch != null) {
            devices.add(new Device(watch));
        }
        return Task.forResult(devices);
    }
}
