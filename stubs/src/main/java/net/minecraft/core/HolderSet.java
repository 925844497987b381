/*
 * Unlike the game's HolderSet interface, this stub has no tag-backed form.
 */
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Minecraft 1.20.1's HolderSet: a fixed list of holders. */
public final class HolderSet<T> implements Iterable<Holder<T>> {
    private final List<Holder<T>> contents;

    private HolderSet(List<Holder<T>> contents) {
        this.contents = List.copyOf(contents);
    }

    @SafeVarargs
    public static <T> HolderSet<T> direct(Holder<T>... holders) {
        return new HolderSet<>(List.of(holders));
    }

    public static <T> HolderSet<T> direct(List<Holder<T>> holders) {
        return new HolderSet<>(holders);
    }

    /** size */
    public int m_203632_() {
        return contents.size();
    }

    @Override
    public Iterator<Holder<T>> iterator() {
        return contents.iterator();
    }
}
