// Stand-in for Wear Engine's Device: a paired watch, connected while wear.watch still names it.
package com.huawei.wearengine.device;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Device {
    private final String name;

    public Device(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        // Derived from the name alone, so equal names give equal UUIDs.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public boolean isConnected() {
        return name.equals(System.getProperty(DeviceClient.WATCH));
    }
}
