package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** Stand-in for Forge 1.20.1's FMLPaths: the config folder, in the launcher's run folder. */
public enum FMLPaths {
    CONFIGDIR("config");

    private static final Path GAME_DIR = Path.of(System.getProperty("forge.standin.gameDir", "."));
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return GAME_DIR.resolve(relative).toAbsolutePath().normalize();
    }
}
