package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.interfaces.events.IDhApiEvent;
import com.seibel.distanthorizons.api.interfaces.factories.IDhApiWrapperFactory;
import com.seibel.distanthorizons.api.interfaces.override.worldGenerator.IDhApiWorldGenerator;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Distant Horizons' DhApi: event binding, generator overrides, and the delayed parts. */
public final class DhApi {
    public static final Events events = new Events();
    public static final WorldGenOverrides worldGenOverrides = new WorldGenOverrides();

    private DhApi() {
    }

    /** Parts available once DH has started. */
    public static final class Delayed {
        public static IDhApiWrapperFactory wrapperFactory;

        private Delayed() {
        }
    }

    /** Handlers bound to each event type. */
    public static final class Events {
        private final Map<Class<?>, List<IDhApiEvent>> handlers = new ConcurrentHashMap<>();

        public <T extends IDhApiEvent> void bind(Class<T> eventType, T handler) {
            handlers.computeIfAbsent(eventType, type -> new CopyOnWriteArrayList<>()).add(handler);
        }

        public <T extends IDhApiEvent> List<T> handlersOf(Class<T> eventType) {
            return handlers.getOrDefault(eventType, List.of()).stream().map(eventType::cast).toList();
        }
    }

    /** The generator override registered for each level. */
    public static final class WorldGenOverrides {
        private final Map<Object, IDhApiWorldGenerator> overrides = new ConcurrentHashMap<>();

        public void registerWorldGeneratorOverride(IDhApiLevelWrapper level, IDhApiWorldGenerator generator) {
            overrides.put(level.getWrappedMcObject(), generator);
        }

        public IDhApiWorldGenerator overrideFor(Object mcLevel) {
            return overrides.get(mcLevel);
        }
    }
}
