package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft 1.20.1's Holder: a value, with its registry key and tags when it has them. */
public interface Holder<T> {
    /** value */
    T m_203334_();

    /** unwrapKey */
    Optional<ResourceKey<T>> m_203543_();

    /** is(ResourceKey) */
    default boolean m_203565_(ResourceKey<T> key) {
        return m_203543_().map(own -> own == key).orElse(false);
    }

    /** is(ResourceLocation) */
    default boolean m_203373_(ResourceLocation location) {
        return m_203543_().map(own -> own.m_135782_().equals(location)).orElse(false);
    }

    /** is(TagKey) */
    boolean m_203656_(TagKey<T> tag);

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A value with no key. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.empty();
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return false;
        }
    }

    /** A registered value: its key, and the tags bound to it. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        final Set<TagKey<T>> tags = new CopyOnWriteArraySet<>();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.of(key);
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public String toString() {
            // Shows only the key's location, while Minecraft's Reference prints the whole key and
            // the value.
            return "Reference{" + key.m_135782_() + "}";
        }
    }
}
