package com.seibel.distanthorizons.core.config;

import java.util.List;

/** Stand-in for Distant Horizons' Config: the settings other mods change, with DH's defaults and limits. */
public final class Config {
    /** LOD render distance, in chunks; DH's own limit is 4096. */
    public static final ConfigEntry renderDistance = new ConfigEntry("render distance", 256, 32, 4096);
    /** World-gen tasks DH keeps queued per level. */
    public static final ConfigEntry worldGenQueueSize = new ConfigEntry("world-gen queue size", 64, 1, 1 << 16);
    /** World-gen tasks DH hands its generator at once. */
    public static final ConfigEntry worldGenTasksInFlight = new ConfigEntry("world-gen tasks in flight", 8, 1, 1 << 12);
    /** LOD sections built and uploaded per frame. */
    public static final ConfigEntry renderUploadBudget = new ConfigEntry("render upload budget", 4, 1, 1 << 10);
    /** Priority of DH's worker threads (a Java thread priority). */
    public static final ConfigEntry threadPriority = new ConfigEntry("thread priority", Thread.MIN_PRIORITY,
            Thread.MIN_PRIORITY, Thread.MAX_PRIORITY);

    public static final List<ConfigEntry> ALL = List.of(renderDistance, worldGenQueueSize, worldGenTasksInFlight,
            renderUploadBudget, threadPriority);

    private Config() {
    }
}
