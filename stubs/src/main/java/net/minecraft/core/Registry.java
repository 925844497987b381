package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft 1.20.1's Registry: values by id, each with a holder. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Here a repeated id or value replaces the earlier holder, where Minecraft's registry refuses
     * duplicates with an IllegalStateException.
     */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    public Holder.Reference<T> register(ResourceKey<T> id, T value) {
        return register(id.m_135782_(), value);
    }

    /** Adds the tag to each of the given values' holders. */
    @SafeVarargs
    public final void bindTag(TagKey<T> tag, T... values) {
        for (T value : values) {
            byValue.get(value).tags.add(tag);
        }
    }

    /** keySet */
    public Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** getKey: null for a value that is not registered. */
    public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().m_135782_();
    }

    /** get: null for an id that is not registered. */
    public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        // Gives null for an unknown id even in the block registry, where Minecraft's defaulted
        // block registry gives air instead.
        return holder == null ? null : holder.m_203334_();
    }

    /** getOrThrow */
    public Holder.Reference<T> m_255043_(ResourceKey<T> id) {
        Holder.Reference<T> holder = byId.get(id.m_135782_());
        if (holder == null) {
            throw new IllegalStateException("Missing element " + id);
        }
        return holder;
    }

    public Holder.Reference<T> holderOf(T value) {
        return byValue.get(value);
    }
}
