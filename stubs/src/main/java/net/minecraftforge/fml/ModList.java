package net.minecraftforge.fml;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Stand-in for Forge 1.20.1's ModList: the ids of the mods loaded, filled by the launcher. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> ids = new CopyOnWriteArraySet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void add(List<String> modIds) {
        ids.addAll(modIds);
    }

    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }
}
