package net.minecraftforge.fml.loading;

import java.util.Arrays;
import java.util.Set;

import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

/**
 * Stand-in for Forge 1.20.1's LoadingModList: the mods found before any is loaded (so mixin plugins can
 * ask), as the launcher lists them.
 */
public final class LoadingModList {
    private final Set<String> ids = Set.copyOf(Arrays.asList(
            System.getProperty("forge.standin.mods", "minecraft,forge").split(",")));

    /** The mod file holding this mod, or null when it is not installed. */
    public ModFileInfo getModFileById(String modId) {
        return ids.contains(modId) ? new ModFileInfo(modId) : null;
    }
}
