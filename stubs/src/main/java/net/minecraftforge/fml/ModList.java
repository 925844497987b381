package net.minecraftforge.fml;

import java.util.Arrays;
import java.util.Set;

/** Stand-in for Forge 1.20.1's ModList: the ids of the mods loaded, filled by the launcher. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> ids = Set.copyOf(Arrays.asList(
            System.getProperty("forge.standin.mods", "minecraft,forge").split(",")));

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }
}
