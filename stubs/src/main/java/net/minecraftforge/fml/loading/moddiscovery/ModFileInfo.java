package net.minecraftforge.fml.loading.moddiscovery;

/** Stand-in for Forge 1.20.1's ModFileInfo: a mod file found by discovery. */
public record ModFileInfo(String modId) {
}
