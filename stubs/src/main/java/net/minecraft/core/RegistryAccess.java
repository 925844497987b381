package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft 1.20.1's RegistryAccess: a level's registries, by registry key. */
public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    /**
     * The game's RegistryAccess interface lacks this; here a repeated key replaces the earlier
     * registry.
     */
    public <E> Registry<E> add(Registry<E> registry) {
        registries.put(registry.key(), registry);
        return registry;
    }

    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (Registry<E>) registry;
    }

    /** lookupOrThrow */
    public <E> Registry<E> m_255025_(ResourceKey<? extends Registry<? extends E>> key) {
        return m_175515_(key);
    }
}
