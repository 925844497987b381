package net.minecraftforge.fml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/** Stand-in for Forge 1.20.1's ModLoadingContext: extension points a mod registers, by type. */
public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /**
     * Shared by all mods; Forge keeps extension points per mod container.
     */
    private final Map<Class<?>, Supplier<?>> extensions = new ConcurrentHashMap<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensions.put(point, extension);
    }

    public <T> T getExtensionPoint(Class<T> point) {
        Supplier<?> extension = extensions.get(point);
        return extension == null ? null : point.cast(extension.get());
    }
}
